/*
 * Names spot patterns, packs rotation percentages into one byte and back, and picks pattern and
 * rotation from an audio profile's cue plan. Both music methods clamp the tick into the `cueAt`
 * table, read the cue active at that tick and use its scene kind.
 */
package de.dallelia.clublights;

public final class SpotPatterns {

    /**
     * Only 1 to 3 have their own names; 0, negatives and anything above 3 get the default.
     */
    public static String name(int pattern) {
        return switch (pattern) {
            case 1 -> "Stern";
            case 2 -> "Ringe";
            case 3 -> "Dreieck";
            default -> "Kegel";
        };
    }

    // 1..127 spins one way, 128..255 the other way; near-zero speeds map to standstill
    public static int encodeRotation(double percent) {
        // Below 0.4 percent in either direction the result is standstill, so 0.3 encodes to 0.
        if (Math.abs(percent) < 0.4) return 0;
        // Forward speeds scale onto 1..127, so 50 gives round(63.5) = 64 and 100 gives 127.
        if (percent > 0.0) return (int) Math.round(percent * 127.0 / 100.0);
        // Reverse speeds are offset by 128, so -50 gives 192 and -100 gives 255.
        return 128 + (int) Math.round(-percent * 127.0 / 100.0);
    }

    public static double rotation(int raw) {
        if (raw == 0) return 0.0;
        // This inverts the encoding only approximately: 64 decodes to about 50.39 and 192 to about
        // -50.39. A raw value of 128 decodes to 0.
        if (raw < 128) return raw * 100 / 127.0;
        return -(raw - 128) * 100 / 127.0;
    }

    public static int musicPattern(AudioAnalysis.Profile profile, int tick, int ordinal, boolean laser) {
        var features = SongShow.features(profile);
        // `cueAt` must not be empty, because `Math.clamp` throws when the upper bound -1 is below
        // 0.
        int index = Math.clamp(tick, 0, features.cueAt().length - 1);
        int cue = features.cueAt()[index];
        var scene = features.plan().cues().get(cue);
        int base = switch (scene.kind()) {
            case "DROP" -> 1;
            case "BREAK" -> 2;
            case "BUILD" -> 3;
            default -> 0;
        };
        // `floorMod` keeps the result in 0..3, or 0..4 for lasers, even with a negative seed. For
        // example, DROP (1) + cue 2 + ordinal 0 + seed 5 = 8, and 8 mod 4 = 0.
        return Math.floorMod(base + cue + ordinal + (int) features.seed(), laser ? 5 : 4);
    }

    public static double musicRotation(AudioAnalysis.Profile profile, int tick, int ordinal) {
        var features = SongShow.features(profile);
        int index = Math.clamp(tick, 0, features.cueAt().length - 1);
        var scene = features.plan().cues().get(features.cueAt()[index]);
        double speed = scene.kind().equals("BREAK") ? 8 : scene.kind().equals("DROP") ? 28 : 16;
        // Heads alternate direction by ordinal. In a DROP, ordinal 2 turns at 28 and ordinal 3 at
        // -28.
        return (ordinal % 2 == 0 ? 1 : -1) * speed;
    }
}
