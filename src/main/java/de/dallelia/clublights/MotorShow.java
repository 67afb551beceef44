/*
 * Stores up to eight scene texts with names, turns a scene into cues, and moves motor groups
 * through those cues one tick() call at a time. play() sets a per-group cursor (rows), a remaining
 * hold (holds) and an issued-move flag (active) for each group. tick() sends each group's current
 * cue to desk.move, waits until that group's motors stop and its hold runs out, then moves the
 * cursor to the group's next cue, wrapping to its first cue when loop is set. index and wait are
 * summaries of all groups: the lowest current row and the longest remaining hold. save() and
 * load() keep this state in the world data, and load() checks every scene and row again before
 * using it.
 */
package de.dallelia.clublights;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

// Scene show: each group runs through its own cues; a cue marked parallel starts together
// with the cues before it. Progress is stored per group so a reload resumes the show.
public final class MotorShow {
    /**
     * One parsed cue. group is 1 to 32, height is 0 to MotorEntity.MAX_DROP, speed is 0 or 0.1 to
     * 2, and 0 means the desk's own speed (see tick). hold counts tick() calls.
     */
    public record Cue(int group, double height, double speed, int hold, boolean parallel) {
        public Cue(int group, double height, double speed, int hold) { this(group, height, speed, hold, false); }
    }
    public final String[] scenes = new String[8];
    public final String[] names = new String[8];
    public boolean playing, loop;
    public int slot, index, wait;
    private boolean started;
    /**
     * Indexed directly by group number 1 to 32, so slot 0 is never used. A rows value of -1 means
     * the group has no cue left.
     */
    private final int[] rows = new int[33], holds = new int[33];
    private final boolean[] active = new boolean[33];
    private final MotorEntity desk;

    public MotorShow(MotorEntity desk) {
        this.desk = desk;
        Arrays.fill(scenes, "");
        Arrays.fill(names, "");
    }

    /**
     * Format is cues separated by ';', each "group,height,speed,hold" with an optional fifth field
     * of 0 or 1 for parallel. It throws IllegalArgumentException with a message key. A
     * NumberFormatException from a bad number is also an IllegalArgumentException, so callers that
     * catch that type handle it too. Blank text gives an empty list.
     */
    public static List<Cue> parse(String data) {
        if (data.length() > 8192) throw new IllegalArgumentException("rig.error.input");
        List<Cue> out = new ArrayList<>();
        if (data.isBlank()) return out;
        for (String raw : data.split(";")) {
            String[] p = raw.split(",");
            if ((p.length != 4 && p.length != 5) || out.size() >= 64) throw new IllegalArgumentException("rig.error.input");
            int g = Integer.parseInt(p[0]), hold = Integer.parseInt(p[3]);
            double h = Double.parseDouble(p[1]), v = Double.parseDouble(p[2]);
            // The gap (0, 0.1) is rejected while exactly 0 is allowed: speed 0.05 fails, and 0
            // falls back to the desk speed.
            if (g < 1 || g > 32 || !Double.isFinite(h) || h < 0 || h > MotorEntity.MAX_DROP
                    || !Double.isFinite(v) || v < 0 || v > 2 || (v > 0 && v < .1)
                    || hold < 0 || hold > 12000) throw new IllegalArgumentException("rig.error.input");
            boolean same = p.length == 5 && p[4].equals("1");
            if (p.length == 5 && !p[4].equals("0") && !p[4].equals("1")) throw new IllegalArgumentException("rig.error.input");
            // A parallel cue joins the block before it, so the first cue has nothing to join.
            if (out.isEmpty() && same) throw new IllegalArgumentException("rig.error.input");
            if (same) {
                // Walks back to the non-parallel cue that leads the current block. No group may
                // appear twice in one block. For "1,…;2,…,1" followed by "1,…,1", the block starts
                // at 0 and group 1 is already in it, so duplicate_group is thrown.
                int start = out.size() - 1;
                while (start > 0 && out.get(start).parallel) start--;
                for (int i = start; i < out.size(); i++) if (out.get(i).group == g)
                    throw new IllegalArgumentException("rig.error.duplicate_group");
            }
            out.add(new Cue(g, h, v, hold, same));
        }
        return out;
    }
    public void store(int s, String data) {
        // parse runs before anything changes, so an invalid text leaves the stored scene as it
        // was. Replacing the scene that is playing stops it first.
        if (s < 0 || s >= 8) throw new IllegalArgumentException("rig.error.input");
        parse(data);
        if (playing && slot == s) stop();
        this.scenes[s] = data;
        desk.sync();
    }

    public void rename(int s, String name) {
        if (s < 0 || s >= 8 || name.length() > 40) throw new IllegalArgumentException("rig.error.input");
        names[s] = name;
        desk.sync();
    }

    public void play(int s, boolean loop) {
        // An empty or invalid scene cannot be played, and that check happens before stop(), so a
        // running show keeps going.
        if (s < 0 || s >= 8 || parse(scenes[s]).isEmpty()) throw new IllegalArgumentException("rig.error.scene");
        stop();
        slot = s;
        index = 0;
        wait = 0;
        started = false;
        this.loop = loop;
        Arrays.fill(rows, -1);
        Arrays.fill(holds, 0);
        Arrays.fill(active, false);
        List<Cue> cues = parse(scenes[s]);
        // Each group starts at its first cue. For groups [1,2,1], rows[1]=0 and rows[2]=1, and
        // group 1 reaches cue 2 only through next().
        for (int i = 0; i < cues.size(); i++) if (rows[cues.get(i).group] < 0) rows[cues.get(i).group] = i;
        playing = true;
        desk.sync();
    }
    public void stop() {
        // Holds every motor of the scene at its current drop.
        if (playing) for (Cue c : parse(scenes[slot])) for (MotorEntity motor : desk.motors(c.group)) {
            motor.target = motor.drop;
            motor.running = false;
            // An angle error stays visible instead of being overwritten with the stopped status.
            if (!motor.status.equals("rig.error.angle")) motor.status = "rig.status.stopped";
            motor.sync();
        }
        playing = false;
        started = false;
        desk.sync();
    }
    /**
     * Returns the lead cue of the block containing i. With parallel flags [F,T,T,F] and i=2, the
     * result is 0.
     */
    public static int first(List<Cue> cues, int i) {
        while (i > 0 && cues.get(i).parallel) i--;
        return i;
    }
    /**
     * Returns the exclusive end of i's block. With the same flags and i=1, it starts at 1, skips
     * over 1 and 2, and returns 3.
     */
    public static int end(List<Cue> cues, int i) {
        int j = first(cues, i) + 1;
        while (j < cues.size() && cues.get(j).parallel) j++;
        return j;
    }
    /**
     * Returns the 1-based block number of row. With [F,T,T,F], rows 0 to 2 give 1 and row 3 gives
     * 2.
     */
    public static int step(List<Cue> cues, int row) {
        int n = 0;
        for (int i = 0; i <= row; i++) if (!cues.get(i).parallel) n++;
        return n;
    }
    public static String encode(List<Cue> cues) {
        // Always writes all five fields, in a form that parse reads back.
        return String.join(";", cues.stream().map(c -> c.group()+","+c.height()+","+c.speed()+","+c.hold()+","+(c.parallel()?1:0)).toList());
    }
    /**
     * Returns the index of the group's next cue after from, or -1 if there is none. A from of -1
     * searches from the start, which is how looping wraps.
     */
    private int next(List<Cue> cues, int group, int from) {
        for (int i = from + 1; i < cues.size(); i++) if (cues.get(i).group == group) return i;
        return -1;
    }

    public void tick() {
        if (!playing) return;
        try {
            List<Cue> cues = parse(scenes[slot]);
            boolean changed = false, any = false;
            // These start at their extreme values and are narrowed by min and max over the groups
            // that still have a row.
            index = cues.size();
            wait = 0;
            for (int g = 1; g <= 32; g++) {
                int row = rows[g];
                if (row < 0) continue;
                Cue cue = cues.get(row);
                List<MotorEntity> motors = desk.motors(g);
                if (motors.isEmpty()) throw new IllegalArgumentException("rig.error.group");
                if (active[g]) {
                    boolean idle = true;
                    for (MotorEntity motor : motors) {
                        // A stopped motor that is more than 0.001 away from the cue height stops
                        // the whole show with rig.error.scene.
                        if (motor.running) idle = false;
                        else if (Math.abs(motor.drop - cue.height) > .001)
                            throw new IllegalArgumentException("rig.error.scene");
                    }
                    // Once every motor of the group has stopped, count down the hold and
                    // advance to the group's next cue.
                    if (idle) {
                        // The hold only counts down while the group is idle. With hold 2, two idle
                        // ticks bring it to 0 and the group advances. With hold 0, it advances on
                        // its first idle tick.
                        if (holds[g] > 0) holds[g]--;
                        if (holds[g] == 0) {
                            rows[g] = next(cues, g, row);
                            active[g] = false;
                            if (rows[g] < 0 && loop) rows[g] = next(cues, g, -1);
                            changed = true;
                        }
                    }
                }
                // Also runs in the same tick the group advanced, so the next move is sent without
                // a gap.
                if (rows[g] >= 0 && !active[g]) {
                    cue = cues.get(rows[g]);
                    desk.move(g, cue.height, cue.speed == 0 ? desk.speed : cue.speed, false);
                    holds[g] = cue.hold;
                    active[g] = true;
                    changed = true;
                }
                if (rows[g] >= 0) {
                    any = true;
                    index = Math.min(index, rows[g]);
                    wait = Math.max(wait, holds[g]);
                }
            }
            started = true;
            // When no group has a row left, the show ends and the desk goes back to ready.
            if (!any) { playing = false; desk.status = "rig.status.ready"; changed = true; }
            if (changed) desk.sync();
        } catch (IllegalArgumentException error) {
            // stop() comes first so the motors are held. The status is set after it, so the error
            // key replaces whatever stop() left.
            stop();
            desk.status = error.getMessage();
            desk.sync();
        }
    }
    public void save(ValueOutput out) {
        for (int i = 0; i < 8; i++) { out.putString("motorScene"+i, scenes[i]); out.putString("motorName"+i, names[i]); }
        out.putBoolean("showPlaying", playing);
        out.putBoolean("showLoop", loop);
        out.putInt("showSlot", slot);
        out.putInt("showIndex", index);
        out.putInt("showWait", wait);
        out.putBoolean("showStarted", started);
        // Marks the save as having per-group tracks; load() checks this flag to choose how to
        // resume.
        out.putBoolean("showTracks", true);
        for (int g = 1; g <= 32; g++) {
            out.putInt("showRow"+g, rows[g]);
            out.putInt("showHold"+g, holds[g]);
            out.putBoolean("showActive"+g, active[g]);
        }
    }
    public void load(ValueInput input) {
        for (int i = 0; i < 8; i++) {
            names[i] = input.getStringOr("motorName"+i, "");
            if (names[i].length() > 40) names[i] = names[i].substring(0, 40);
            String scene = input.getStringOr("motorScene"+i, "");
            // A stored scene that no longer parses is cleared instead of failing the whole load.
            try { parse(scene); scenes[i] = scene; } catch (IllegalArgumentException ignored) { scenes[i] = ""; }
        }
        slot = Math.clamp(input.getIntOr("showSlot", 0), 0, 7);
        index = Math.max(0, input.getIntOr("showIndex", 0));
        wait = Math.clamp(input.getIntOr("showWait", 0), 0, 12000);
        loop = input.getBooleanOr("showLoop", false);
        started = input.getBooleanOr("showStarted", false);
        List<Cue> cues = parse(scenes[slot]);
        // A show resumes only if it was saved as playing and index still points inside the scene.
        playing = input.getBooleanOr("showPlaying", false) && index < cues.size();
        Arrays.fill(rows, -1);
        Arrays.fill(active, false);
        Arrays.fill(holds, 0);
        if (playing) {
            if (input.getBooleanOr("showTracks", false)) for (int g = 1; g <= 32; g++) {
                int row = input.getIntOr("showRow"+g, -1);
                // A row that is out of range or belongs to a different group is dropped, and that
                // group stays at -1. If every row is dropped, the next tick ends the show.
                if (row < 0 || row >= cues.size() || cues.get(row).group != g) continue;
                rows[g] = row;
                holds[g] = Math.clamp(input.getIntOr("showHold"+g, 0), 0, 12000);
                active[g] = input.getBooleanOr("showActive"+g, false);
            } else {
                index = first(cues, index);  // saves without per-group tracks resume at the start of the parallel block
                // Each group restarts at its first cue at or after the block start.
                for (int i = index; i < cues.size(); i++)
                    if (rows[cues.get(i).group] < 0) rows[cues.get(i).group] = i;
            }
        }
    }
}
