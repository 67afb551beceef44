/*
 * Scales one RGB colour by a DMX master dimmer and packs it as 0xRRGGBB; red 200 at dimmer 128
 * gives 200 × 0.502 ≈ 100.
 */
package de.dallelia.clublights;

/** Classic DMX master dimming: output = clamp(colour × dimmer / 255). */
public final class BeamDimmer {

	public static int rgb(int red, int green, int blue, int dimmer) {
		double gain = Math.clamp(dimmer, 0, 255) / 255.0;
		return channel(red, gain) << 16 | channel(green, gain) << 8 | channel(blue, gain);
	}

	private static int channel(int value, double gain) {
		// Clamping the input first keeps out-of-range channels inside their byte before shifting.
		return Math.clamp((int) Math.round(Math.clamp(value, 0, 255) * gain), 0, 255);
	}
}
