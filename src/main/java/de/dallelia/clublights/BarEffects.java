/*
 * Turns the bar's 28 channel values into per-cell colours, and writes music-driven values into
 * those same channels. Channel 2 selects an effect (0 uses the stored cell colours), channel 3
 * sets the speed, and channels 4–27 hold eight RGB triples.
 */
package de.dallelia.clublights;

import java.util.List;

/** Eight addressed LED cells plus bounce, wave, pulse and per-cell music colour. */
public final class BarEffects {

	public static int[] color(int[] values, int segment, int ordinal, double tick) {
		if (segment < 0 || segment > 7) {
			throw new IllegalArgumentException("Segment 1..8.");
		}
		// Rounds the 0–255 value to effects 0–4; for example, 64 gives 1.004, which rounds to 1.
		int effect = (int) Math.round(values[2] * 4 / 255.0);
		// Cell colours start at index 4, three per segment, so segment 7 reads indices 25–27.
		int cell = 4 + segment * 3;
		int[] color = {values[cell], values[cell + 1], values[cell + 2]};
		// Speed per tick runs from 0.005 at value 0 to 0.05 at 255.
		double speed = tick * (0.005 + values[3] / 255.0 * 0.045);
		double offset = ordinal + segment;
		if (effect > 0) {
			double hue = switch (effect) {
			// Using floor(speed) makes the pulse effect's hue step once per whole unit rather than
			// drift.
			case 2 -> offset * 0.12 - Math.floor(speed) * 0.17;
			// Center-origin phase makes the 16-block bar travel in both directions.
			case 3 -> Math.abs(offset % 16.0 - 7.5) * 0.1 - speed;
			case 4 -> offset * 0.07 + speed * 0.2;
			default -> offset * 0.08 - speed;
			};
			int[] effectColor = FloorPatterns.color("rainbow", 0, 0, 1, 1,
					hue / 0.017, 40, 100, 0, 0);
			color = new int[] {effectColor[1], effectColor[2], effectColor[3]};
			if (effect == 2) {
				// The pulse factor stays between 0.2 and 1.0 and travels along the cells with
				// speed.
				double pulse = 0.2 + 0.8 * Math.pow(
						0.5 + 0.5 * Math.cos(offset * Math.PI / 4.0 - speed * Math.PI * 2),
						3.0);
				for (int i = 0; i < 3; i++) {
					color[i] = (int) Math.round(color[i] * pulse);
				}
			}
		}
		return color;
	}

	public static void music(List<Integer> states, int start, int ordinal,
			AudioAnalysis.Profile audio, int playbackTick, int speed,
			int dimmer, int hueOffset, boolean strobeActive) {
		// start is a 1-based DMX address, while the list is 0-based.
		int base = start - 1;
		states.set(base, dimmer);
		states.set(base + 1, strobeActive ? 255 : 0);
		// Effect 0 makes color() show the cell colours written below.
		states.set(base + 2, 0);
		// Maps speed 0–100 onto 0–255.
		states.set(base + 3, (int) Math.round(speed * 2.55));
		for (int segment = 0; segment < 8; segment++) {
			int[] effect = FloorMusic.color(audio, playbackTick,
					ordinal * 8 + segment, 0, 128, 1, speed, 100, 0, 0);
			// Ticks outside the analysed audio, or a missing profile, contribute black.
			SongColor.RGB trace = audio == null || playbackTick < 0 || playbackTick >= audio.energy().length
					? new SongColor.RGB(0, 0, 0)
					: SongColor.sample(audio, playbackTick, hueOffset, ordinal * 8 + segment);
			double[] traceRgb = {trace.red(), trace.green(), trace.blue()};
			for (int i = 0; i < 3; i++) {
				int address = base + 4 + segment * 3 + i;
				// Mixes 40% effect with 60% trace scaled by 2.55; an effect of 200 and a trace of
				// 50 give 80 + 76.5 = 156.5, which rounds to 157.
				states.set(address, (int) Math.round(effect[i + 1] * 0.4 + traceRgb[i] * 0.6
						* 2.55));
			}
		}
	}
}
