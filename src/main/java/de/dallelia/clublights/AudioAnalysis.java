/*
 * Decodes an audio file through MediaPcm, averages channels to mono and cuts the stream into 20
 * frames per second. Each frame holds the RMS of the signal and of a low-passed bass copy, while
 * SpectralAnalysis receives every sample. Both envelopes are normalized to 0..255, and bass peaks
 * give the first beat guesses. Spectral-flux onsets are then merged in with a minimum spacing of
 * four frames, 200 ms.
 */
package de.dallelia.clublights;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.LongConsumer;

/** Extracts envelope, onsets and pitch-aware spectral features from decoded PCM. */
public final class AudioAnalysis {
    public record Detail(int[] pitch, int[] brightness, int[] flux,
                         int[] voice, int[] mid, int[] high,
                         double[] chroma, String key, double keyConfidence) {}
    public record Profile(int[] energy, int[] bass, boolean[] beats, Detail detail) {
        /**
         * Leaves detail null, as profile does when no spectral data is computed.
         */
        public Profile(int[] energy, int[] bass, boolean[] beats) { this(energy, bass, beats, null); }
    }

    /** Reads and downmixes decoded PCM streamwise, producing 20 frames per second. */
    public static Profile read(Path file) throws IOException {
        return read(file, n -> {}, () -> false);
    }

    public static Profile read(Path file, LongConsumer progress,
                               BooleanSupplier cancelled) throws IOException {
        var spectral = new SpectralAnalysis();
        var envelope = new ArrayList<Double>();
        var bassEnvelope = new ArrayList<Double>();
        double slow = 0, energyAccum = 0, bassAccum = 0;
        long index = 0; int inFrame = 0; double rate = 0;
        long size = Files.size(file);
        try (var audio = new MediaPcm(file)) {
            rate = audio.format.getSampleRate();
            int channels = audio.format.getChannels();
            short[] pcm;
            while ((pcm = audio.read()) != null) {
                if (cancelled.getAsBoolean()) throw new IOException("Analyse abgebrochen.");
                // The percentage comes from file bytes already consumed and is capped at 99; the
                // max with 1 avoids dividing by zero for an empty file.
                progress.accept(Math.min(99L, 100L * (size - audio.remaining()) / Math.max(1L, size)));
                // one-pole low-pass at 180 Hz for the bass envelope
                double coefficient = 1 - Math.exp(-2 * Math.PI * 180 / rate);
                for (int i = 0; i < pcm.length; i += channels) {
                    double value = 0;
                    for (int c = 0; c < channels; c++) value += pcm[i + c] / 32768.0;
                    value /= channels;
                    spectral.sample(value, rate);
                    // At 44100 Hz the coefficient is about 0.0253, so slow moves about 2.5 percent
                    // toward each sample.
                    slow += coefficient * (value - slow);
                    energyAccum += value * value;
                    bassAccum += slow * slow;
                    inFrame++; index++;
                    // At 44100 Hz the six-hour cap is 952,560,000 mono samples.
                    if (index > rate * 6 * 3600) throw new IOException("Analyse maximal 6 Stunden.");
                    // Frame k closes when index reaches (k+1)·rate/20; at 22050 Hz the boundaries
                    // fall at 1102.5, 2205 and so on, so frames alternate 1103 and 1102 samples.
                    if (index >= (envelope.size() + 1) * rate / 20.0) {
                        spectral.frame();
                        envelope.add(Math.sqrt(energyAccum / inFrame));
                        bassEnvelope.add(Math.sqrt(bassAccum / inFrame));
                        bassAccum = 0; energyAccum = 0; inFrame = 0;
                    }
                }
            }
        }
        // The trailing partial frame is kept as a shorter frame.
        if (inFrame > 0) { spectral.frame(); envelope.add(Math.sqrt(energyAccum / inFrame)); bassEnvelope.add(Math.sqrt(bassAccum / inFrame)); }
        // normalize needs at least one value to pick its reference.
        if (envelope.isEmpty()) throw new IOException("Keine Audioframes.");
        var result = profile(envelope, bassEnvelope);
        var detail = spectral.finish(result.energy().length);
        // Starting cooldown at -4 lets frame 0 count as a beat.
        int cooldown = -4; double background = 0;
        for (int i = 0; i < result.beats().length; i++) {
            double flux = detail.flux()[i];
            // && binds tighter than ||, so a frame is a beat if the bass test flagged it or all
            // three flux tests pass against the background from earlier frames.
            boolean beat = result.beats()[i] || flux > 35 && flux > background * 1.35 + 10 && result.energy()[i] > 24;
            result.beats()[i] = beat && i - cooldown >= 4;
            if (result.beats()[i]) cooldown = i;
            // The background updates on every frame, beat or not.
            background = background * .9 + flux * .1;
        }
        return new Profile(result.energy(), result.bass(), result.beats(), detail);
    }

    public static Profile profile(List<Double> values, List<Double> bassValues) {
        int[] energy = normalize(values), bass = normalize(bassValues); var beats = new boolean[energy.length];
        double average = 0; int last = -4;
        for (int i = 0; i < bass.length; i++) {
            // average still holds only earlier frames here; for example, with average 40 a bass
            // value must exceed 60.
            double value = bass[i]; beats[i] = i - last >= 4 && value > 32 && value > average * 1.30 + 8;
            if (beats[i]) last = i; average = average * .88 + value * .12;
        }
        return new Profile(energy, bass, beats);
    }

    private static int[] normalize(List<Double> values) {
        double[] sorted = values.stream().mapToDouble(Double::doubleValue).sorted().toArray();
        // The reference is the value at 95 percent of the sorted list, for example index 95 of 101
        // values, so the loudest part saturates at 255. The floor keeps pure silence from dividing
        // by zero and maps it to 0.
        double reference = Math.max(.00001, sorted[(int) ((sorted.length - 1) * .95)]);
        return values.stream().mapToInt(v -> Math.clamp((int) Math.round(v / reference * 255), 0, 255)).toArray();
    }
}
