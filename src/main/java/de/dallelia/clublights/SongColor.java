/*
 * Turns the cue that is active at a tick into an RGB colour on a 0–100 scale. sample reads the
 * cached per-tick features from SongShow and asks fadeTicks how long the crossfade should last. It
 * then has mix blend the previous cue's palette entry into the current cue's entry, so colour
 * changes follow the planned cues.
 */
package de.dallelia.clublights;

public final class SongColor {
    public record RGB(double red, double green, double blue) {}
    private static final int[][][] PALETTES = {
        {{100,8,4},{5,25,100},{70,0,100},{0,100,65}},
        {{100,40,0},{100,0,8},{100,75,5},{100,5,40}},
        {{0,80,100},{8,15,100},{55,0,100},{0,100,30}}
    };

    /**
     * The beat length is in ticks: 120 bpm gives 10. BUILD fades over one beat, DROP cuts at once,
     * and BREAK fades over two beats but no more than 60 ticks. Any other kind cuts hard above
     * 0.65 energy and otherwise fades over half a beat.
     */
    public static double fadeTicks(SongShow.Cue cue, double energy) {
        double beat = 1200d / cue.bpm();
        return switch (cue.kind()) {
            case "BUILD" -> beat;
            case "DROP" -> 0;
            case "BREAK" -> Math.min(60, beat * 2);
            default -> energy > .65 ? 0 : beat * .5;
        };
    }

    /**
     * The ordinal shifts both colour indices, so separate fixtures take different palette entries;
     * floorMod keeps them in 0–3. For the first cue, previous is the same cue, so the fade shows
     * no change.
     */
    public static RGB sample(AudioAnalysis.Profile profile, int tick, int palette, int ordinal) {
        var f = SongShow.features(profile);
        int index = f.cueAt()[tick];
        var cue = f.plan().cues().get(index);
        var previous = f.plan().cues().get(Math.max(0, index - 1));
        double fade = fadeTicks(cue, f.energy()[tick]);
        double blend = fade == 0 ? 1 : MixEnvelope.smooth((tick - cue.start()) / fade);
        return mix(palette, Math.floorMod(previous.color() + ordinal, 4),
            Math.floorMod(cue.color() + ordinal, 4), blend);
    }

    static RGB mix(int palette, int before, int after, double blend) {
        int[] a = PALETTES[palette][before], b = PALETTES[palette][after];
        double r = a[0] + (b[0] - a[0]) * blend;
        double g = a[1] + (b[1] - a[1]) * blend;
        double bl = a[2] + (b[2] - a[2]) * blend;
        // Rescale so the brightest channel is at full intensity
        double scale = 100 / Math.max(r, Math.max(g, bl));
        return new RGB(Math.clamp(r * scale, 0, 100), Math.clamp(g * scale, 0, 100),
            Math.clamp(bl * scale, 0, 100));
    }
}
