/*
 * Lays out a curved line array of 2 × height modules. Each module is tilted by 12° × fraction², so
 * the tilt grows from 0 for the top module to 12 for the bottom one. `module` walks down the stack
 * and returns each module's centre depth, its z offset and the negated angle. `joint` builds the
 * eight corners of the connector between two neighbouring modules from those positions.
 */
package de.dallelia.clublights;

/** Positions of the modules in a curved line array. */
public final class LineArrayGeometry {
    public record Module(double depth, double z, double angle) {}

    public static Module module(int height, int index) {
        int count = height * 2;
        if (index < 0 || index >= count) {
            throw new IllegalArgumentException();
        }

        double depth = 0;
        // Each module spans twice the 3.96 half-height along its own angle, with a 0.08 gap to the
        // next, and z starts at 8. For example, with height 2 there are 4 modules, and module 1 is
        // tilted 12 × (1/3)² = 1.33 degrees.
        double z = 8;
        for (int cursor = 0; cursor <= index; cursor++) {
            double fraction = (double) cursor / Math.max(1, count - 1);
            double angle = 12.0 * fraction * fraction;
            double halfHeight = 3.96;
            double radians = Math.toRadians(angle);
            depth += halfHeight * Math.cos(radians);
            z += halfHeight * Math.sin(radians);
            if (cursor == index) {
                return new Module(depth, z, -angle);
            }

            depth += halfHeight * Math.cos(radians) + 0.08;
            z += halfHeight * Math.sin(radians);
        }

        throw new AssertionError();
    }

    /**
     * `index + 1` must also be a valid module, so `index` may be at most 2 × height − 2; otherwise
     * `module` throws.
     */
    public static float[][] joint(int height, int index) {
        Module front = module(height, index);
        Module back = module(height, index + 1);

        return new float[][] {
                point(front, -7.0, -3.9, -4.5), point(front, 7.0, -3.9, -4.5),
                point(back, 7.0, 3.9, -4.5), point(back, -7.0, 3.9, -4.5),
                point(front, -6.3, -2.7, 4.2), point(front, 6.3, -2.7, 4.2),
                point(back, 6.3, 2.7, 4.2), point(back, -6.3, 2.7, 4.2)
        };
    }

    private static float[] point(Module module, double x, double y, double z) {
        // Rotates (y, z) by the module angle, then moves the point by the module's depth
        // (downward) and by z minus the starting 8.
        double radians = Math.toRadians(module.angle());
        return new float[] {
                (float) x,
                (float) (-module.depth() + y * Math.cos(radians) - z * Math.sin(radians)),
                (float) (module.z() - 8 + y * Math.sin(radians) + z * Math.cos(radians))
        };
    }
}
