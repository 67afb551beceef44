/*
 * Keeps the saved shows, keyed "network/show", each holding up to 64 steps of channel values with
 * a fade and hold time, together with in-memory playback per network. start and go put a Playback
 * with a start time and initial channels into running. sample evaluates it for a tick and caches
 * the result per network in frames. finish is called once per overworld tick and stops non-looping
 * shows whose fades and holds have all elapsed. stop writes the last sampled frame into
 * LightingData. Only the shows map is persisted. Times are passed through LiveShow.time whenever a
 * server has been recorded by get, and copyForEdit and commitEdit let edits be staged on a copy
 * and applied together.
 */
package de.dallelia.clublights;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public final class ShowData extends SavedData {
    public record Step(List<Integer> channels, int fade, int hold) {
        /**
         * The codec ranges match the checks in the canonical constructor, so decoded and freshly
         * built steps obey the same limits.
         */
        public static final Codec<Step> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.intRange(0, 255).listOf(Dmx.SIZE, Dmx.SIZE).fieldOf("channels").forGetter(Step::channels),
                Codec.intRange(0, 12000).fieldOf("fade").forGetter(Step::fade),
                Codec.intRange(1, 12000).fieldOf("hold").forGetter(Step::hold)
        ).apply(i, Step::new));

        public Step {
            // The list is copied to an immutable one before validation, so a caller's later
            // changes can't alter a stored step.
            channels = List.copyOf(channels);
            if (channels.size() != Dmx.SIZE || fade < 0 || fade > 12000 || hold < 1 || hold > 12000)
                throw new IllegalArgumentException("Ungueltiger Show-Schritt.");
        }
    }

    /**
     * start is the tick at which elapsed time is zero. This record has no codec, so running
     * playback is never saved with the shows.
     */
    public record Playback(List<Step> steps, List<Integer> initial, long start, boolean loop) {
    }

    /**
     * This is the storable form of a Playback: it keeps elapsed time instead of an absolute start,
     * so the show can resume on a different clock, and its codec demands 1..64 steps.
     */
    public record Paused(List<Step> steps, List<Integer> initial, long elapsed, boolean loop) {
        public static final Codec<Paused> CODEC = RecordCodecBuilder.create(i -> i.group(
                Step.CODEC.listOf(1, 64).fieldOf("steps").forGetter(Paused::steps),
                Codec.intRange(0, 255).listOf(Dmx.SIZE, Dmx.SIZE).fieldOf("initial").forGetter(Paused::initial),
                Codec.LONG.fieldOf("elapsed").forGetter(Paused::elapsed),
                Codec.BOOL.fieldOf("loop").forGetter(Paused::loop)
        ).apply(i, Paused::new));
    }

    /**
     * Removes the playback and its cached frame and returns how far it had run; it returns null if
     * nothing was playing. Example: start 100 and time 350 give elapsed 250, and the result is
     * clamped at 0.
     */
    public Paused pause(String net, long now) {
        var p = running.remove(net);
        frames.remove(net);
        if (p == null) return null;
        long time = liveServer == null ? now : LiveShow.time(liveServer, net, now);
        return new Paused(p.steps, p.initial, Math.max(0, time - p.start), p.loop);
    }

    public void resume(String net, Paused p, long now) {
        long time = liveServer == null ? now : LiveShow.time(liveServer, net, now);
        // The start is moved back by the elapsed time so evaluation continues at the same point.
        // Example: elapsed 250 at time 1000 gives start 750.
        running.put(net, new Playback(p.steps, p.initial, time - p.elapsed, p.loop));
        frames.remove(net);
        // Resetting finishedAt lets finish check this playback again on the current tick.
        finishedAt = Long.MIN_VALUE;
    }
    private final Map<String, Playback> running = new HashMap<>();
    /**
     * Caches one evaluated output per network, tied to the tick and to the Playback instance it
     * came from.
     */
    private record Frame(long tick, Playback playback, List<Integer> output) {}
    private final Map<String, Frame> frames = new HashMap<>();
    /**
     * Holds the last tick finish handled, so repeated calls within one tick do nothing.
     */
    private long finishedAt = Long.MIN_VALUE;
    /**
     * Per network, the 1-based fixture start addresses whose channel pairs are faded as 16-bit
     * values in blend.
     */
    private final Map<String, Set<Integer>> addresses = new HashMap<>();
    /**
     * Per network, the channel indices that switch straight to their target instead of fading.
     */
    private final Map<String, Set<Integer>> discrete = new HashMap<>();
    public ShowData() {
        this(Map.of());
    }
    public ShowData copyForEdit() {
        // Shows are shared through the private constructor; their lists are immutable, so only the
        // map itself is new. Cached frames are not copied.
        var copy = new ShowData(shows);
        copy.liveServer = liveServer;
        copy.running.putAll(running);
        addresses.forEach((k, v) -> copy.addresses.put(k, new HashSet<>(v)));
        discrete.forEach((k, v) -> copy.discrete.put(k, new HashSet<>(v)));
        return copy;
    }
    /**
     * Takes the staged shows and running playback but keeps this instance's addresses and discrete
     * sets; clearing frames and finishedAt forces fresh sampling and finishing.
     */
    public void commitEdit(ShowData staged) {
        frames.clear();
        finishedAt = Long.MIN_VALUE;
        shows.clear();
        shows.putAll(staged.shows);
        running.clear();
        running.putAll(staged.running);
        setDirty();
    }

    private ShowData(Map<String, List<Step>> data) {
        shows = new HashMap<>();
        data.forEach((k, v) -> shows.put(k, List.copyOf(v)));
    }
    private final Map<String, List<Step>> shows;
    private MinecraftServer liveServer;
    /**
     * Saved shows may be empty (0..64 steps), unlike Paused, which needs at least one step.
     */
    public static final Codec<ShowData> CODEC = Codec.unboundedMap(Codec.STRING, Step.CODEC.listOf(0, 64))
            .xmap(ShowData::new, d -> d.shows);
    public static final SavedDataType<ShowData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("clublights", "shows"), ShowData::new, CODEC);

    public static ShowData get(ServerLevel level) {
        // Data always lives in the overworld's storage, so every dimension shares one instance;
        // the server is recorded for the LiveShow.time calls.
        var d = level.getServer().overworld().getDataStorage().computeIfAbsent(TYPE);
        d.liveServer = level.getServer();
        return d;
    }

    public static void tick(LevelTickEvent.Post event) {
        // finish runs only for the overworld, so it advances once per game tick.
        if (event.getLevel() instanceof ServerLevel level && level == level.getServer().overworld())
            get(level).finish(level.getGameTime(), LightingData.get(level));
    }

    private String key(String net, String show) {
        // Only the show name is validated; the network part is used as given.
        if (!show.matches("[a-z0-9_-]{1,24}"))
            throw new IllegalArgumentException("Showname a-z/0-9/_/-, maximal 24 Zeichen.");
        return net + "/" + show;
    }

    public List<Step> steps(String net, String show) {
        var s = shows.get(key(net, show));
        if (s == null) throw new IllegalArgumentException("Show existiert nicht.");
        return s;
    }

    public String names(String net) {
        // Returns the network's show names, without the "net/" prefix, sorted and joined by
        // commas.
        return String.join(",", shows.keySet().stream().filter(k -> k.startsWith(net + "/"))
                .map(k -> k.substring(net.length() + 1)).sorted().toList());
    }
    public void copyNetwork(String from, String to) {
        // An empty source network is ignored.
        if (from.isEmpty()) return;
        // The entries are copied because putIfAbsent adds to the map being scanned. Example: from
        // "a" to "b" maps "a/intro" to "b/intro"; an existing "b/intro" is kept, and "ab/x" is not
        // matched because of the slash.
        for (var entry : new ArrayList<>(shows.entrySet()))
            if (entry.getKey().startsWith(from + "/"))
                shows.putIfAbsent(to + entry.getKey().substring(from.length()), entry.getValue());
        setDirty();
    }

    public void create(String net, String show) {
        String k = key(net, show);
        if (shows.containsKey(k)) throw new IllegalArgumentException("Show existiert bereits.");
        // The 128 limit counts shows across all networks.
        if (shows.size() >= 128) throw new IllegalArgumentException("Maximal 128 Shows.");
        shows.put(k, List.of());
        setDirty();
    }

    public void store(String net, String show, int index, List<Integer> channels, int fade, int hold) {
        var list = new ArrayList<>(steps(net, show));
        var step = new Step(channels, fade, hold);
        // Index 0 appends up to 64 steps; 1..size replaces a step. Example: with 3 steps, index 2
        // overwrites the second one and index 4 is rejected.
        if (index == 0) {
            if (list.size() >= 64) throw new IllegalArgumentException("Maximal 64 Schritte.");
            list.add(step);
        } else {
            if (index < 1 || index > list.size()) throw new IllegalArgumentException("Schrittnummer existiert nicht.");
            list.set(index - 1, step);
        }
        // key is evaluated again here, but steps has already validated the name.
        shows.put(key(net, show), List.copyOf(list));
        setDirty();
    }

    public void remove(String net, String show, int index) {
        var list = new ArrayList<>(steps(net, show));
        if (index < 1 || index > list.size()) throw new IllegalArgumentException("Schrittnummer existiert nicht.");
        list.remove(index - 1);
        shows.put(key(net, show), List.copyOf(list));
        setDirty();
    }

    /**
     * Both positions are 1-based. Example: moving index 1 to target 3 in [A,B,C] gives [B,C,A].
     */
    public void move(String net, String show, int index, int target) {
        var list = new ArrayList<>(steps(net, show));
        if (index < 1 || index > list.size() || target < 1 || target > list.size())
            throw new IllegalArgumentException("Cue existiert nicht.");
        var step = list.remove(index - 1);
        list.add(target - 1, step);
        shows.put(key(net, show), List.copyOf(list));
        setDirty();
    }

    public void duplicate(String net, String show, int index) {
        var list = new ArrayList<>(steps(net, show));
        if (index < 1 || index > list.size() || list.size() >= 64)
            throw new IllegalArgumentException("Cue fehlt oder 64 Cues erreicht.");
        // Inserts the copy right after the original; Step is immutable, so both entries can share
        // one instance.
        list.add(index, list.get(index - 1));
        shows.put(key(net, show), List.copyOf(list));
        setDirty();
    }

    public void timing(String net, String show, int index, int fade, int hold) {
        var list = steps(net, show);
        if (index < 1 || index > list.size()) throw new IllegalArgumentException("Cue existiert nicht.");
        // Changes only the timing, reusing the step's channels through store's replace path.
        store(net, show, index, list.get(index - 1).channels(), fade, hold);
    }

    public void delete(String net, String show) {
        // Called only to throw if the show is missing.
        steps(net, show);
        shows.remove(key(net, show));
        setDirty();
    }

    public void registerDiscrete(String net, int index) {
        // The cached frame is dropped only when the set actually changes, so repeated registration
        // keeps the cache.
        if (discrete.computeIfAbsent(net, k -> new HashSet<>()).add(index)) frames.remove(net);
    }

    public void register(String net, int address) {
        if (addresses.computeIfAbsent(net, k -> new HashSet<>()).add(address)) frames.remove(net);
    }

    /**
     * initial is copied, so the fade origin is fixed at start even if the network's channels
     * change later.
     */
    public void start(String net, String show, List<Integer> initial, long time, boolean loop) {
        var steps = steps(net, show);
        if (steps.isEmpty()) throw new IllegalArgumentException("Show hat noch keine Schritte.");
        finishedAt = Long.MIN_VALUE;
        running.put(net, new Playback(steps, List.copyOf(initial), liveServer == null ? time : LiveShow.time(liveServer, net, time), loop));
    }

    public void go(String net, String show, int index, List<Integer> initial, long time) {
        var list = steps(net, show);
        if (index < 1 || index > list.size()) throw new IllegalArgumentException("Cue existiert nicht.");
        var cue = list.get(index - 1);
        finishedAt = Long.MIN_VALUE;
        // Plays a single cue once, without looping, fading from initial.
        running.put(net, new Playback(List.of(cue), List.copyOf(initial), liveServer == null ? time : LiveShow.time(liveServer, net, time), false));
    }

    public void finish(long time, LightingData data) {
        if (finishedAt == time) return;
        finishedAt = time;
        // Iterates over a copy of the keys because stop removes entries from running.
        for (var net : new ArrayList<>(running.keySet())) {
            var p = running.get(net);
            long duration = p.steps().stream().mapToLong(s -> s.fade() + s.hold()).sum();
            // Looping shows never finish here; they run until stop or pause.
            if (!p.loop() && (liveServer == null ? time : LiveShow.time(liveServer, net, time)) - p.start() >= duration)
                stop(net, time, data);
        }
    }

    public boolean active(String net) {
        return running.containsKey(net);
    }

    public List<Integer> sample(String net, long time, List<Integer> fallback) {
        var p = running.get(net);
        if (p == null) return fallback;
        var frame = frames.get(net);
        // The cache is used only for the same tick and the identical Playback, so a show restarted
        // in the same tick is evaluated again.
        if (frame != null && frame.tick == time && frame.playback == p) return frame.output;
        var out = evaluate(p, liveServer == null ? time : LiveShow.time(liveServer, net, time), addresses.getOrDefault(net, Set.of()), discrete.getOrDefault(net, Set.of()));
        frames.put(net, new Frame(time, p, out));
        return out;
    }

    public void stop(String net, long time, LightingData data) {
        if (active(net)) {
            // The network keeps the show's current output after stopping; the fallback is its own
            // channels.
            data.frame(net, sample(net, time, data.get(net).channels()));
            running.remove(net);
            frames.remove(net);
        }
    }

    public static List<Integer> evaluate(Playback p, long time, Set<Integer> addresses) {
        return evaluate(p, time, addresses, Set.of());
    }

    /**
     * Example with steps A (fade 20, hold 40) and B (fade 10, hold 30): duration is 100. Elapsed
     * 65 is in cycle 0 with local 65; after A's 20 + 40, local is 5, which falls within B's fade,
     * so A blends halfway to B. Elapsed 230 gives local 30, which falls within A's hold.
     */
    public static List<Integer> evaluate(Playback p, long time, Set<Integer> addresses, Set<Integer> discrete) {
        long elapsed = Math.max(0, time - p.start());
        long duration = p.steps().stream().mapToLong(s -> s.fade() + s.hold()).sum();
        // A finished one-shot show holds the last step's channels.
        if (!p.loop() && elapsed >= duration) return p.steps().getLast().channels();
        long cycle = elapsed / duration;
        long local = elapsed % duration;
        // The first cycle fades from the starting channels; later loop cycles fade from the last
        // step back into the first.
        var from = cycle == 0 ? p.initial() : p.steps().getLast().channels();
        for (var s : p.steps()) {
            // A zero fade never satisfies local < 0, so such a step is reached at once without
            // dividing by zero.
            if (local < s.fade()) {
                var mixed = new ArrayList<>(blend(from, s.channels(), (double) local / s.fade(), addresses));
                // discrete channels jump straight to the target value
                for (int i : discrete) mixed.set(i, s.channels().get(i));
                return List.copyOf(mixed);
            }
            local -= s.fade();
            if (local < s.hold()) return s.channels();
            local -= s.hold();
            from = s.channels();
        }
        return p.steps().getLast().channels();
    }

    private static List<Integer> blend(List<Integer> from, List<Integer> to, double f, Set<Integer> addresses) {
        var out = new ArrayList<Integer>(Dmx.SIZE);
        for (int i = 0; i < Dmx.SIZE; i++) {
            // Each channel is interpolated linearly and rounded, so f = 0.5 from 10 to 21 gives
            // 15.5, which rounds to 16.
            out.add((int) Math.round(from.get(i) + (to.get(i) - from.get(i)) * f));
        }
        // channel pairs at these offsets are faded as one 16-bit value
        for (int addr : addresses)
            for (int offset : new int[]{4, 6}) {
                int i = addr - 1 + offset;
                // High byte first. Example: 0x01,0xFF (511) to 0x02,0x00 (512) at f = 0.5 gives
                // 512, written as 2,0, whereas the per-byte result above would be 2,128.
                int av = (from.get(i) << 8) | from.get(i + 1);
                int bv = (to.get(i) << 8) | to.get(i + 1);
                int value = (int) Math.round(av + (bv - av) * f);
                out.set(i, value >>> 8);
                out.set(i + 1, value & 0xff);
            }
        return List.copyOf(out);
    }
}
