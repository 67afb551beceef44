/*
 * Smooths a target that changes over time with a critically damped spring, sampled at tick times.
 * The first sample, or one after a gap of more than 40 ticks, jumps straight to the target. A tick
 * at or before the last one returns the current value unchanged. The time constant follows how
 * often the target changes: changes every 10 ticks give tau = 8.5, always clamped to 3..12.
 */
package de.dallelia.clublights;

/** Critically damped response towards the latest target value. */
public final class LaserMotion {
    private double value;
    private double velocity;
    private double last = Double.NaN;
    private double target;
    private double lastChange = Double.NaN;
    private double tau = 4;

    /** Advances by the elapsed tick time; resets after a gap of more than 40 ticks. */
    public double sample(double next, double tick) {
        if (Double.isNaN(last) || tick - last > 40) {
            target = next;
            value = next;
            velocity = 0;
            last = tick;
            lastChange = tick;
            tau = 4;
            return value;
        }

        if (tick <= last) {
            return value;
        }

        double dt = tick - last;
        last = tick;
        if (next != target) {
            double gap = tick - lastChange;
            if (gap > 0 && gap < 40) {
                tau = Math.clamp(gap * 0.85, 3, 12);
            }
            lastChange = tick;
            target = next;
        }

        // Closed-form critically damped step over `dt`, so the result does not depend on how many
        // samples span the same time.
        double omega = 2.0 / tau;
        double error = value - target;
        double c = velocity + omega * error;
        double e = Math.exp(-omega * dt);
        value = target + (error + c * dt) * e;
        velocity = (velocity - omega * c * dt) * e;
        return value;
    }
}
