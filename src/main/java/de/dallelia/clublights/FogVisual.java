/*
 * Pure curves for fog particles, driven by age. Size eases from .16 toward 1.61 plus .4 times
 * variation, opacity fades in and then out with a peak of .3, and drag rises from .975 toward .99.
 */
package de.dallelia.clublights;

public final class FogVisual {
	public static double size(double age, double variation) {
		return .16 + (1.45 + .4 * variation) * (1 - Math.exp(-Math.max(0, age) / 48));
	}

	public static double opacity(double age, int lifetime) {
		double life = Math.clamp(age / lifetime, 0, 1);
		return .3 * MixEnvelope.smooth(Math.min(1, age / 5)) * (1 - MixEnvelope.smooth((life - .4) / .6));
	}

	public static double drag(double age) {
		return .975 + .015 * (1 - Math.exp(-Math.max(0, age) / 45));
	}
}
