/*
 * Recolours beam index out of count beams. The ARGB colour is turned into a hue, shifted by index
 * according to the mode, and rebuilt at full saturation with the original brightest component,
 * keeping alpha.
 */
package de.dallelia.clublights;

public final class LaserColors {
	public static int sample(int argb, int mode, int index, int count) {
		if (mode == 0 || count <= 1)
			return argb;
		
		float r = ((argb >>> 16) & 255) / 255.0F;
		float g = ((argb >>> 8) & 255) / 255.0F;
		float b = (argb & 255) / 255.0F;
		float max = Math.max(r, Math.max(g, b));
		float min = Math.min(r, Math.min(g, b));
		float d = max - min;
		float hue = d == 0.0F
				? 0.0F
				: max == r
				? ((g - b) / d) % 6.0F
				: max == g
				? (b - r) / d + 2.0F
				: (r - g) / d + 4.0F;
		hue /= 6.0F;
		if (hue < 0.0F)
			hue++;
		
		// Mode 1 spreads hues evenly, so red with count 3 gives red, green and blue. Mode 2
		// alternates with the complement, and other modes ignore the input hue and cycle red,
		// green, blue.
		if (mode == 1)
			hue += (float) index / count;
		else if (mode == 2)
			hue += (index % 2) * 0.5F;
		else
			hue = index % 3 / 3.0F;
		
		hue -= (float) Math.floor(hue);
		float h = hue * 6.0F;
		float x = max * (1.0F - Math.abs((h % 2.0F) - 1.0F));
		float rr = 0.0F;
		float gg = 0.0F;
		float bb = 0.0F;
		
		switch ((int) h) {
			case 0 -> {
				rr = max;
				gg = x;
			}
			case 1 -> {
				rr = x;
				gg = max;
			}
			case 2 -> {
				gg = max;
				bb = x;
			}
			case 3 -> {
				gg = x;
				bb = max;
			}
			case 4 -> {
				rr = x;
				bb = max;
			}
			default -> {
				rr = max;
				bb = x;
			}
		}
		
		return argb & 0xFF00_0000 | (Math.round(rr * 255.0F) << 16) | (Math.round(gg * 255.0F) << 8) | Math.round(bb * 255.0F);
	}
}
