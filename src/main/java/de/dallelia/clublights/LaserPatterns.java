/*
 * Decodes a feature-flags byte into a pattern code (0 fan, 1 circle, 2 triangle, 3 square, 4 star)
 * and a color mode, encodes them back, and gives their display names. `rays` hands the fan to
 * `LaserMath.smoothFan` with an upward mount. For the other patterns it samples an outline of
 * angle offsets and keeps every point within ±70 degrees. It then turns each point into a unit
 * direction vector.
 */
package de.dallelia.clublights;

import java.util.Arrays;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/** Laser patterns selected by a flags byte. */
public final class LaserPatterns {
    /** Bits 0..2 select the pattern; 0xFF and unknown codes read as the fan. */
    public static int pattern(int featureFlags) {
        // For example, flags 0x0B give pattern 3. Codes 5..7 fall back to 0.
        int pattern = featureFlags == 0xFF ? 0 : featureFlags & 0x07;
        return pattern <= 4 ? pattern : 0;
    }

    /** Bits 3..4 select the color mode; 0xFF reads as mono. */
    public static int colorMode(int featureFlags) {
        // For example, 0x0B >>> 3 gives mode 1.
        return featureFlags == 0xFF ? 0 : (featureFlags >>> 3) & 0x03;
    }

    /**
     * Bit 7 marks narrow geometry. Fan, mono and narrow together encode as 0xFF, which the
     * decoders above read back as pattern 0 and mode 0. For example, flags(3, 1, false) gives
     * 0x0B.
     */
    public static int flags(int pattern, int colorMode, boolean narrowGeometry) {
        if (pattern == 0 && colorMode == 0 && narrowGeometry) {
            return 0xFF;
        }

        return pattern | (colorMode << 3) | (narrowGeometry ? 0x80 : 0);
    }

    public static String colorName(int mode) {
        return switch (mode) {
            case 1 -> "Regenbogen";
            case 2 -> "Wechselfarben";
            case 3 -> "RGB";
            default -> "Einfarbig";
        };
    }

    public static String name(int pattern) {
        return switch (pattern) {
            case 1 -> "Kreis";
            case 2 -> "Dreieck";
            case 3 -> "Quadrat";
            case 4 -> "Stern";
            default -> "Faecher";
        };
    }

    /** Samples the pattern outline as ray directions kept within 70 degrees of pan and tilt. */
    public static Vec3[] rays(int pattern, double pan, double tilt, double width, double spread,
            int rays, boolean keepAim) {
        if (pattern == 0) {
            return LaserMath.smoothFan(Direction.UP, pan, tilt, width, spread, rays, keepAim);
        }

        // At least 12 outline points, so a shape keeps its corners even when few rays are asked
        // for.
        int point = Math.max(12, rays);
        double[] xs = new double[point];
        double[] ys = new double[point];
        // Outline radius in degrees of angle offset: up to 45 at width 255. `spread` rotates the
        // whole outline.
        double radius = width / 255.0 * 45.0;
        double rotation = Math.toRadians(spread);
        double canonicalCos = Math.cos(rotation);
        double canonicalSin = Math.sin(rotation);
        for (int index = 0; index < point; index++) {
            double fraction = (double) index / point;
            double canonicalX;
            double canonicalY;
            if (pattern == 1) {
                double unit = fraction * Math.PI * 2.0;
                canonicalX = Math.cos(unit);
                canonicalY = Math.sin(unit);
            } else {
                // Corners are walked on the unit circle with straight interpolation between them.
                // For a square with 12 points, index 1 gives fraction 1/12, so at = 0 and between
                // = 1/3, which yields (0.667, 0.333). The star uses 10 corners that alternate
                // between radius 1 and 0.42, giving five points.
                int corners = pattern == 2 ? 3 : pattern == 3 ? 4 : 10;
                double offset = fraction * corners;
                int at = (int) offset;
                double between = offset - at;
                double first = at * Math.PI * 2.0 / corners;
                double second = (at + 1) * Math.PI * 2.0 / corners;
                double firstRadius = pattern == 4 && at % 2 == 1 ? 0.42 : 1.0;
                double secondRadius = pattern == 4 && (at + 1) % 2 == 1 ? 0.42 : 1.0;
                canonicalX = Math.cos(first) * firstRadius * (1 - between)
                        + Math.cos(second) * secondRadius * between;
                canonicalY = Math.sin(first) * firstRadius * (1 - between)
                        + Math.sin(second) * secondRadius * between;
            }
            xs[index] = (canonicalX * canonicalCos - canonicalY * canonicalSin) * radius;
            ys[index] = (canonicalX * canonicalSin + canonicalY * canonicalCos) * radius;
        }

        // Keeps the aim and shrinks the outline uniformly instead. For example, with pan 50 and
        // the largest x at 45, the factor is (70 - 50) / 45 = 0.444. The factor is capped at 1,
        // and it is floored at 0 when the aim is already beyond 70.
        if (keepAim) {
            double adaptedRadius = 1.0;
            for (int index = 0; index < point; index++) {
                if (xs[index] > 0) {
                    adaptedRadius = Math.min(adaptedRadius, (70 - pan) / xs[index]);
                } else if (xs[index] < 0) {
                    adaptedRadius = Math.min(adaptedRadius, (-70 - pan) / xs[index]);
                }
                if (ys[index] > 0) {
                    adaptedRadius = Math.min(adaptedRadius, (70 - tilt) / ys[index]);
                } else if (ys[index] < 0) {
                    adaptedRadius = Math.min(adaptedRadius, (-70 - tilt) / ys[index]);
                }
            }
            for (int index = 0; index < point; index++) {
                xs[index] *= Math.max(0.0, adaptedRadius);
                ys[index] *= Math.max(0.0, adaptedRadius);
            }
        } else {
            // Otherwise moves the aim so that the outline's extreme points land at ±70 at most.
            // For example, with radius 45 the pan is clamped to -25..25.
            double xLow = Arrays.stream(xs).min().orElse(0.0);
            double xHigh = Arrays.stream(xs).max().orElse(0.0);
            double yLow = Arrays.stream(ys).min().orElse(0.0);
            double yHigh = Arrays.stream(ys).max().orElse(0.0);
            pan = Math.clamp(pan, -70 - xLow, 70 - xHigh);
            tilt = Math.clamp(tilt, -70 - yLow, 70 - yHigh);
        }

        Vec3[] result = new Vec3[point];
        for (int index = 0; index < point; index++) {
            // Each outline offset is added to pan and tilt as angles. The vector (sin pan cos
            // tilt, sin tilt, cos pan cos tilt) has unit length, and pan 0 with tilt 0 gives (0,
            // 0, 1).
            double shiftedPan = Math.toRadians(pan + xs[index]);
            double shiftedTilt = Math.toRadians(tilt + ys[index]);
            result[index] = new Vec3(
                    Math.sin(shiftedPan) * Math.cos(shiftedTilt),
                    Math.sin(shiftedTilt),
                    Math.cos(shiftedPan) * Math.cos(shiftedTilt));
        }

        return result;
    }
}
