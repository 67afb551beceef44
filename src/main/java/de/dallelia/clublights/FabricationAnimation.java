package de.dallelia.clublights;

/** Press animation curves over a phase of 0..1: the press comes down until 20 %, stays down
 *  until 75 % and rises again by the end; the output moves during the last 15 %. */
public final class FabricationAnimation {
    /** Press travel; 0 = at rest, 1 = fully down. */
    public static double pressTravel(double p) {
        // Phases outside 0..1 hold the rest position.
        p = Math.clamp(p, 0, 1);
        if (p < 0.2) return smooth(p / 0.2);
        if (p < 0.75) return 1;
        // For example, p = 0.875 gives 1 - smooth(0.5) = 0.5.
        return 1 - smooth((p - 0.75) / 0.25);
    }

    /** Output travel; 0 until 85 % of the phase, then easing to 1. */
    public static double outputTravel(double p) {
        return smooth(Math.clamp((p - 0.85) / 0.15, 0, 1));
    }

    private static double smooth(double t) {
        // Smoothstep has zero slope at both ends, so motion starts and stops gently; smooth(0.5) =
        // 0.5.
        return t * t * (3 - 2 * t);
    }
}
