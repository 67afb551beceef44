/*
 * Labels each frame of an analysed track as BREAK, BUILD, DRIVE or DROP, scores how sharply the
 * music changes at each frame, and turns a span of frames into a 22-value fingerprint that
 * distance compares. analyse builds prefix-sum signals over the 0–255 profile channels and derives
 * an energy floor. It then labels frames, merges short runs and finally overwrites DROP regions.
 * The drop pass runs last because it looks back for BREAK or BUILD labels. fingerprint and
 * distance share one vector layout: channel means in 0–7, energy spread in 8, tempo in 9 and a
 * normalised 12-bin pitch histogram in 10–21.
 */
package de.dallelia.clublights;

import java.util.Arrays;

/** Derives song structure and fingerprints from an audio analysis profile. */
public final class MusicalStructure {

    public record Structure(String[] kind, double[] novelty) {
    }

    /**
     * Prefix sums of channel values scaled to 0–1, so any window mean costs two lookups.
     */
    private static final class Signal {
        final double[] sum;
        Signal(int[] values) {
            sum = new double[values.length + 1];
            for (int i = 0; i < values.length; i++) sum[i + 1] = sum[i] + values[i] / 255.0;
        }
        /**
         * Averages the half-open range [a, b) after clamping both ends into the track, so windows
         * past an edge shrink to the frames that exist, e.g. mean(-10, 11) averages frames 0–10;
         * an empty or inverted range gives 0.
         */
        double mean(int a, int b) {
            a = Math.clamp(a, 0, sum.length - 1);
            b = Math.clamp(b, 0, sum.length - 1);
            return b <= a ? 0 : (sum[b] - sum[a]) / (b - a);
        }
    }

    public static Structure analyse(AudioAnalysis.Profile profile, double bpm) {
        int n = profile.energy().length;
        Signal energy = new Signal(profile.energy()), bass = new Signal(profile.bass());
        int[] beats = new int[n];
        // Beats become 255 or 0 so density.mean yields the fraction of beat frames in a window.
        for (int i = 0; i < n; i++) beats[i] = profile.beats()[i] ? 255 : 0;
        Signal density = new Signal(beats);
        // Without detail, flux and brightness read as all zero, so their evidence terms never
        // fire.
        Signal flux = new Signal(profile.detail() == null ? new int[n] : profile.detail().flux());
        Signal brightness = new Signal(profile.detail() == null ? new int[n] : profile.detail().brightness());
        double[] window = new double[n];
        for (int i = 0; i < n; i++) window[i] = energy.mean(i - 10, i + 11);
        Arrays.sort(window);
        // The floor is 45% of the 70th-percentile smoothed energy, at least 0.08; with 101 frames
        // sorted index 70 is read, and 0.6 there gives 0.27. At least one frame is required, since
        // window is indexed.
        double floor = Math.max(0.08, window[(int) ((n - 1) * 0.70)] * 0.45);
        String[] kind = new String[n];
        double[] novelty = new double[n];
        for (int i = 0; i < n; i++) {
            double amplitude = energy.mean(i - 10, i + 11);
            double before = energy.mean(i - 60, i - 20), after = energy.mean(i + 10, i + 50);
            double bassRise = bass.mean(i + 10, i + 50) - bass.mean(i - 60, i - 20);
            double tone = brightness.mean(i + 10, i + 50) - brightness.mean(i - 60, i - 20);
            double dynamics = flux.mean(i + 10, i + 50) - flux.mean(i - 60, i - 20);
            double pulse = density.mean(i - 20, i + 21);
            // Counts how many of bass, brightness, flux and beat density rise from the span
            // i-60..i-20 to the span i+10..i+50.
            int rawEvidence = (bassRise > .045 ? 1 : 0) + (tone > .04 ? 1 : 0) + (dynamics > .025 ? 1 : 0)
                    + (density.mean(i + 10, i + 50) > density.mean(i - 60, i - 20) + .02 ? 1 : 0);
            // Quiet frames are BREAK; BUILD needs energy ahead to exceed energy behind by more
            // than 0.075, one agreeing rise signal, energy ahead above 1.25×floor and some beats
            // nearby.
            kind[i] = amplitude < floor ? "BREAK" : after - before > .075 && rawEvidence >= 1
                    && after > floor * 1.25 && pulse >= .025 ? "BUILD" : "DRIVE";
            novelty[i] = Math.abs(energy.mean(i, i + 20) - energy.mean(i - 20, i)) * .5
                    + Math.abs(brightness.mean(i, i + 20) - brightness.mean(i - 20, i)) * .3
                    + Math.abs(density.mean(i, i + 40) - density.mean(i - 40, i)) * .2;
        }
        // Runs under 30 frames take the label of the frame before them, which is already smoothed,
        // or DRIVE at the track start.
        for (int start = 0; start < n;) {
            int end = start + 1;
            while (end < n && kind[end].equals(kind[start])) end++;
            if (end - start < 30) Arrays.fill(kind, start, end, start > 0 ? kind[start - 1] : "DRIVE");
            start = end;
        }
        int lastDrop = -10_000;
        // Tempo is clamped to 60–180, so the gap is 160 frames at 60 BPM, round(9600/120)=80 at
        // 120 and 53 at 180.
        int minimumGap = Math.max(40, (int) Math.round(9_600.0 / Math.clamp(bpm, 60, 180)));
        for (int i = 20; i < n - 30; i++) {
            if (i - lastDrop < minimumGap) continue;
            double lift = energy.mean(i, i + 8) - energy.mean(i - 8, i);
            double bassLift = bass.mean(i, i + 8) - bass.mean(i - 8, i);
            double sustained = energy.mean(i, i + 40);
            double immediateEnergyLift = sustained - energy.mean(i - 40, i);
            double immediateBassLift = bass.mean(i, i + 30) - bass.mean(i - 40, i);
            // A candidate needs a sharp 8-frame jump in energy and bass, a loud following 40
            // frames relative to the floor, longer-term lifts and some beats.
            if (lift < .105 || bassLift < .08 || sustained < Math.max(.45, floor * 1.8)
                    || immediateEnergyLift < .13 || immediateBassLift < .12
                    || density.mean(i, i + 40) < .06) continue;
            boolean earned = false;
            // Requires a BREAK or BUILD label, sampled every 5 frames, within 240 frames before i;
            // earlier DROP labels do not count.
            for (int look = Math.max(0, i - 240); look < i - 10; look += 5) {
                if (kind[look].equals("BREAK") || kind[look].equals("BUILD")) {
                    earned = true;
                    break;
                }
            }
            if (!earned) continue;
            int impact = i;
            double strongest = -1;
            // Shifts the drop to the frame within 8 of i with the largest raw energy and bass rise
            // plus a flux bonus; strict comparison keeps the earliest frame on ties.
            for (int look = Math.max(1, i - 8); look < Math.min(n - 1, i + 9); look++) {
                double score = Math.max(0, profile.energy()[look] - profile.energy()[look - 1]) * .5
                        + Math.max(0, profile.bass()[look] - profile.bass()[look - 1]) * .5
                        + (profile.detail() == null ? 0 : profile.detail().flux()[look] * .15);
                if (score > strongest) {
                    strongest = score;
                    impact = look;
                }
            }
            // Marks up to minimumGap frames from the impact as DROP, stopping at a BREAK once more
            // than 20 frames in; lastDrop takes the impact, so the next gap counts from there.
            for (int mark = impact; mark < Math.min(n, impact + minimumGap); mark++) {
                if (mark > impact + 20 && kind[mark].equals("BREAK")) break;
                kind[mark] = "DROP";
            }
            lastDrop = impact;
        }
        return new Structure(kind, novelty);
    }

    public static double[] fingerprint(AudioAnalysis.Profile profile, int start, int end, double bpm) {
        double[] out = new double[22];
        // An empty range divides by 1, leaving zeros instead of NaN.
        int count = Math.max(1, end - start);
        double energySquared = 0;
        for (int i = start; i < end; i++) {
            double amplitude = profile.energy()[i] / 255.0;
            out[0] += amplitude;
            out[1] += profile.bass()[i] / 255.0;
            out[2] += profile.beats()[i] ? 1 : 0;
            energySquared += amplitude * amplitude;
            if (profile.detail() != null) {
                AudioAnalysis.Detail detail = profile.detail();
                out[3] += detail.brightness()[i] / 255.0;
                out[4] += detail.flux()[i] / 255.0;
                out[5] += detail.voice()[i] / 255.0;
                out[6] += detail.mid()[i] / 255.0;
                out[7] += detail.high()[i] / 255.0;
                // Pitch is divided by 100, rounded and folded into 12 bins weighted by amplitude;
                // 1250 rounds to 13 and lands in out[11].
                if (detail.pitch()[i] > 0) out[10 + Math.floorMod((int) Math.round(detail.pitch()[i] / 100.0), 12)] += amplitude;
            }
        }
        for (int i = 0; i < 8; i++) out[i] /= count;
        // Population standard deviation from mean of squares minus squared mean; max(0) absorbs
        // rounding below zero.
        out[8] = Math.sqrt(Math.max(0, energySquared / count - out[0] * out[0]));
        out[9] = bpm / 180.0;
        double harmony = 0;
        for (int i = 10; i < 22; i++) harmony += out[i];
        // Pitch bins sum to 1 whenever any pitched frame was seen, and stay all zero otherwise.
        if (harmony > 0) for (int i = 10; i < 22; i++) out[i] /= harmony;
        return out;
    }

    public static double distance(double[] first, double[] second) {
        double total = 0;
        // Energy and bass differences count double and the other scalars once, pitch bins half,
        // and the total is divided by 13; both arrays need 22 entries.
        for (int i = 0; i < 10; i++) total += Math.abs(first[i] - second[i]) * (i == 0 || i == 1 ? 2 : 1);
        for (int i = 10; i < 22; i++) total += Math.abs(first[i] - second[i]) * .5;
        return total / 13.0;
    }
}
