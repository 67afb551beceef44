package de.dallelia.clublights;

public final class FogOutput {
	/** Scales a DMX level to at most six particles per tick. */
	public static double particlesPerTick(int level) {
		Dmx.validateValue(1, level);
		return level / 255D * 6D;
	}

	/** Whole particles plus one extra with a chance equal to the fractional rest. */
	public static int count(int level, double random) {
		double expected = particlesPerTick(level);
		// Level 200 expects 4.71, so 4 particles plus a fifth when random is below 0.71.
		return (int) expected + (random < expected - (int) expected ? 1 : 0);
	}
}
