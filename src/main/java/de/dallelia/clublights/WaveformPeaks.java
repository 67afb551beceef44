/*
 * Scans an audio file's PCM samples and returns a 160-value outline, 0..255, of its loudest peaks,
 * built from windows of one twentieth of a second. Thread interruption aborts the scan with an
 * IOException.
 */
package de.dallelia.clublights;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;

public final class WaveformPeaks {
	public static int[] read(Path file) throws IOException {
		ArrayList<Integer> peaks = new ArrayList<>();
		try (MediaPcm audio = new MediaPcm(file)) {
			long frames = 0;
			int peak = 0;
			// Frames per window: 44100 Hz gives 2205. The minimum of 1 keeps the modulo below from
			// dividing by zero.
			int window = Math.max(1, (int) audio.format.getSampleRate() / 20);
			for (short[] data; (data = audio.read()) != null; ) {
				if (Thread.currentThread().isInterrupted()) throw new IOException("Waveform cancelled");
				for (int i = 0; i < data.length; i += audio.format.getChannels()) {
					for (int c = 0; c < audio.format.getChannels(); c++) peak = Math.max(peak, Math.abs(data[i + c]));
					if (++frames % window == 0) {
						peaks.add(peak);
						peak = 0;
					}
				}
			}
			peaks.add(peak);
		}
		int max = Math.max(1, peaks.stream().mapToInt(Integer::intValue).max().orElse(1));
		int[] bins = new int[160];
		for (int i = 0; i < peaks.size(); i++) {
			// Proportional index mapping. With 320 peaks, peak 5 lands in bin 2 and the larger
			// value wins. With fewer than 160 peaks, some bins stay 0.
			int bin = (int) ((long) i * bins.length / peaks.size());
			bins[bin] = Math.max(bins[bin], peaks.get(i) * 255 / max);
		}
		return bins;
	}
}
