package de.dallelia.clublights;

/** First-order smoothing towards the target. Moderate server lag only affects smoothness,
 * while rewinds or gaps longer than 20 ticks snap straight to the target. */
public final class MotionSmoothing {
    private double value;
    private double last = Double.NaN;

    public double sample(double target, double tick) {
        if (Double.isNaN(last) || tick < last || tick - last > 20) {
            value = target;
            last = tick;
            return value;
        }
        double dt = tick - last;
        last = tick;
        // Blend factor is 1 - e^(-dt/2): a one-tick step closes about 39% of the gap, two ticks
        // about 63%.
        value += (target - value) * -Math.expm1(-dt / 2);
        return value;
    }
}
