package de.dallelia.clublights;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class FloorMusic {
    /** Patterns used during build-up sections. */
    private static final String[] BUILD = {"rings", "stripes", "diagonal", "diamonds", "spiral", "cross", "interference", "counterrings"};
    /** Patterns used during drop sections. */
    private static final String[] DROP = {"checker", "sparkle", "tiles", "cross", "diamonds", "diagonal", "counterrings", "radar"};
    /** Patterns used in all other sections. */
    private static final String[] DRIVE = {"wave", "rings", "checker", "stripes", "sparkle", "rainbow", "diagonal", "spiral", "counterrings", "tiles", "cross", "radar", "diamonds", "interference"};
    /** Patterns used during breaks. */
    private static final String[] QUIET = {"wave", "rainbow", "spiral", "radar", "counterrings", "interference"};

    /** Picks a pattern from the section's pool, stepping through it phrase by phrase in a seed-dependent order. */
    public static String pattern(String kind, int cuePattern, int phrase, long seed) {
        String[] available = switch (kind) { case "BUILD" -> BUILD; case "DROP" -> DROP; case "BREAK" -> QUIET; default -> DRIVE; };
        // The multiply binds before the XOR, so only cuePattern is scaled before it is mixed into
        // seed.
        long mixed = seed ^ cuePattern * -7046029254386353131L; mixed ^= mixed >>> 33;
        int start = Math.floorMod(mixed, available.length), step = 1 + Math.floorMod(mixed >>> 7, available.length - 1);
        while (gcd(step, available.length) != 1) step = step % available.length + 1;
        // Example: size 8, start 5, step 3, phrase 2 gives (5 + 6) mod 8, which is 3. floorMod
        // keeps negative phrases in range.
        return available[Math.floorMod(start + Math.floorMod(phrase, available.length) * step, available.length)];
    }
    private static int gcd(int left, int right) { while (right != 0) { int swap = left % right; left = right; right = swap; } return left; }

    public record Rhythm(double[] movement, int[] beat, int[] lastBeat) {}
    /**
     * Weak keys drop cached rhythms once a profile is unreferenced. computeIfAbsent runs under the
     * map's lock.
     */
    private static final Map<AudioAnalysis.Profile, Rhythm> RHYTHMS = Collections.synchronizedMap(new WeakHashMap<>());
    /** Integrates tempo and energy into a movement position and tracks beat counts per frame; cached per profile. */
    public static Rhythm rhythm(AudioAnalysis.Profile profile) {
        return RHYTHMS.computeIfAbsent(profile, p -> { SongShow.Features f = SongShow.features(p); int n = p.energy().length;
            double[] movement = new double[n]; int[] beat = new int[n], last = new int[n]; int count = 0, recent = -1000; double position = 0;
            for (int i = 0; i < n; i++) { SongShow.Cue cue = f.plan().cues().get(f.cueAt()[i]); double energy = f.energy()[i];
                // Per frame, position advances by (0.18 + 0.82 * energy) * bpm / 1200. For
                // example, energy 0.5 at 120 bpm adds 0.059. Recent starts at -1000, so accent is
                // near zero before the first beat.
                position += (0.18 + 0.82 * energy) * cue.bpm() / 1200.0; if (p.beats()[i]) { count++; recent = i; } movement[i] = position; beat[i] = count; last[i] = recent; }
            return new Rhythm(movement, beat, last); });
    }

    public static int[] color(AudioAnalysis.Profile profile, int at, int x, int z, int width, int depth, int speed, int brightness, int strobe, int fog) {
        // With no usable frame, everything is dark except the fog channel, which maps 0..100 to
        // 0..255. For example, fog 40 gives 102.
        if (profile == null || at < 0 || at >= profile.energy().length) return new int[] {0, 0, 0, 0, 0, (int) Math.round(fog * 2.55)};
        // The song's cue plan selects the pattern and drives its motion.
        SongShow.Features f = SongShow.features(profile); SongShow.Cue cue = f.plan().cues().get(f.cueAt()[at]);
        Rhythm rhythm = rhythm(profile); double energy = f.energy()[at];
        int phrase = rhythm.beat()[at] / (cue.kind().equals("BREAK") ? 16 : 8);
        String pattern = pattern(cue.kind(), cue.pattern(), phrase, f.seed());
        // Accent decays with frames since the last beat and is scaled by energy. Five frames after
        // a beat it is about 0.135 * energy.
        double accent = Math.exp(-(at - rhythm.lastBeat()[at]) / 2.5) * energy;
        double motion = rhythm.movement()[at] * 14 + accent * 1.8;
        int[] c = FloorPatterns.color(pattern, x, z, width, depth, motion, speed, brightness, strobe, fog);
        c[0] = (int) Math.round(brightness * 2.55);
        // Blend the sampled song colour into the pattern's RGB channels.
        SongColor.RGB live = SongColor.sample(profile, at, 0, x / 3 + z / 3 * 17 + (energy > 0.4 ? rhythm.beat()[at] / 2 : 0));
        // The song colour weighs 0.6, falling to 0.4 at full accent. Ratios run 0..100, so 2.55
        // scales them to 0..255.
        double colorMix = 0.4 + 0.2 * accent; double[] ratios = {live.red(), live.green(), live.blue()};
        for (int channel = 0; channel < 3; channel++) c[channel + 1] = (int) Math.round((1 - colorMix) * ratios[channel] * 2.55 + colorMix * c[channel + 1]);
        // The strobe channel stays dark unless a beat occurred in the last few frames.
        if (strobe > 0) { boolean beat = false; for (int i = Math.max(0, at - 3); i <= at; i++) beat |= profile.beats()[i];
            if (!beat) c[4] = 0; }
        return c;
    }
}
