/*
 * Turns 0..255 control values into laser angles, a range, ray counts and ray directions. The three
 * `fan` overloads end in `smoothFan`, which spreads the rays evenly between minus and plus an
 * opening angle and builds each ray with `aimed`. When `fits` finds a ray more than 70 degrees off
 * straight ahead, it shrinks either the aim or the opening. It then turns every ray to the
 * fixture's mount with `HeadMount.rotate`. `ray` builds the default fan and returns one of its
 * rays, and `origin` gives the point inside the block where the rays start.
 */
package de.dallelia.clublights;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public final class LaserMath {
    public static int count(int width) {
        Dmx.validateValue(1, width);

        return width == 0 ? 1 : 9;
    }

    /**
     * Maps 0..255 linearly onto -90..+90 degrees: 0 gives -90, 255 gives 90, and 128 gives about
     * 0.35.
     */
    public static double angle(int horizontal) {
        Dmx.validateValue(1, horizontal);

        return horizontal * 180 / 255.0 - 90.0;
    }

    /**
     * Maps 0..255 onto -70..+70 degrees, the same limit that `fits` enforces. For example, 255
     * gives 70.
     */
    public static double aimAngle(int value) {
        Dmx.validateValue(1, value);

        return value * 140 / 255.0 - 70.0;
    }

    /**
     * Maps 0 to 0 and 255 to 128, linearly in between.
     */
    public static double range(int length) {
        Dmx.validateValue(1, length);

        return length * 128 / 255.0;
    }

    public static Vec3 origin(Direction mount) {
        return origin(mount, 0);
    }

    /**
     * Starts at the block centre and adds the head-relative offset (0, -0.15, 0.33), turned by
     * `HeadMount.rotate` for the mount and the horizontal value.
     */
    public static Vec3 origin(Direction mount, int horizontal) {
        return new Vec3(0.5, 0.5, 0.5)
                .add(HeadMount.rotate(mount, horizontal, new Vec3(0, -0.15, 0.33)));
    }

    /**
     * Builds a unit vector in three steps. First it leans `offset` degrees away from +z, in the
     * direction that `spread` turns around the z axis. Then it rotates about x by `tilt`, then
     * about y by `pan`. For example, with offset 0 and tilt 30, the result is (0, 0.5, 0.866).
     * With offset 0, tilt 0 and pan 90, it is (1, 0, 0).
     */
    private static Vec3 aimed(double pan, double tilt, double spread, double offset) {
        double offsetRadians = Math.toRadians(offset);
        double spreadRadians = Math.toRadians(spread);
        double panRadians = Math.toRadians(pan);
        double tiltRadians = Math.toRadians(tilt);
        Vec3 fan = new Vec3(
                Math.sin(offsetRadians) * Math.cos(spreadRadians),
                Math.sin(offsetRadians) * Math.sin(spreadRadians),
                Math.cos(offsetRadians));
        Vec3 tilted = new Vec3(
                fan.x,
                fan.y * Math.cos(tiltRadians) + fan.z * Math.sin(tiltRadians),
                -fan.y * Math.sin(tiltRadians) + fan.z * Math.cos(tiltRadians));

        return new Vec3(
                tilted.x * Math.cos(panRadians) + tilted.z * Math.sin(panRadians),
                tilted.y,
                -tilted.x * Math.sin(panRadians) + tilted.z * Math.cos(panRadians));
    }

    /**
     * Ray offsets run linearly from -opening to +opening: with 3 rays they are -opening, 0 and
     * +opening. The limit has a tiny margin above 70 so that a ray landing exactly on 70 after
     * rounding still passes.
     */
    private static boolean fits(double pan, double tilt, double spread, double opening, int rays) {
        for (int index = 0; index < rays; index++) {
            Vec3 direction = aimed(pan, tilt, spread,
                    rays == 1 ? 0.0 : (2.0 * index / (rays - 1) - 1.0) * opening);
            double horizontal = Math.toDegrees(Math.atan2(direction.x, direction.z));
            double vertical = Math.toDegrees(Math.atan2(direction.y, Math.hypot(direction.x, direction.z)));

            if (Math.abs(horizontal) > 70.0000000001 || Math.abs(vertical) > 70.0000000001) {
                return false;
            }
        }

        return true;
    }

    /**
     * 0 gives 1 ray, 255 gives 32, and 128 gives 1 + round(15.56) = 17. The result stays within
     * the 1..32 range that `smoothFan` accepts.
     */
    public static int rayCount(int width) {
        Dmx.validateValue(1, width);

        return 1 + (int) Math.round(width * 31 / 255.0);
    }

    public static Vec3[] fan(Direction mount, double pan, double tilt, int width, double spread) {
        return fan(mount, pan, tilt, width, spread, width == 0 ? 1 : 9);
    }

    public static Vec3[] fan(Direction mount, double pan, double tilt, int width, double spread,
            int rays) {
        return fan(mount, pan, tilt, width, spread, rays, false);
    }

    public static Vec3[] fan(Direction mount, double pan, double tilt, int width, double spread,
            int rays, boolean keepAim) {
        Dmx.validateValue(1, width);
        return smoothFan(mount, pan, tilt, width, spread, rays, keepAim);
    }

    public static Vec3[] smoothFan(Direction mount, double pan, double tilt, double width,
            double spread, int rays, boolean keepAim) {
        if (!Double.isFinite(width) || width < 0 || width > 255) {
            throw new IllegalArgumentException("Faecherbreite 0..255.");
        }
        if (rays < 1 || rays > 32) {
            throw new IllegalArgumentException("Strahlanzahl 1..32.");
        }

        // A full width of 255 gives ±45 degrees. A single ray has no opening, so it lies on the
        // aim.
        double opening = rays == 1 ? 0.0 : width / 255.0 * 45.0;
        // Bisects a scale for the aim (or the opening) until every ray stays within 70 degrees.
        if (!fits(pan, tilt, spread, opening, rays)) {
            double low = 0.0;
            double high = 1.0;
            for (int step = 0; step < 28; step++) {
                double middle = (low + high) / 2.0;
                if (fits(keepAim ? pan : pan * middle, keepAim ? tilt : tilt * middle, spread,
                        keepAim ? opening * middle : opening, rays)) {
                    low = middle;
                } else {
                    high = middle;
                }
            }

            // `low` is the largest factor found that fits. It stays 0 if every tried factor
            // failed, which collapses the opening (keepAim) or centres pan and tilt.
            if (keepAim) {
                opening *= low;
            } else {
                pan *= low;
                tilt *= low;
            }
        }

        Vec3[] result = new Vec3[rays];
        for (int index = 0; index < rays; index++) {
            Vec3 direction = aimed(pan, tilt, spread,
                    rays == 1 ? 0.0 : (2.0 * index / (rays - 1) - 1.0) * opening);
            result[index] = HeadMount.rotate(mount, direction);
        }

        return result;
    }

    /**
     * Uses the default fan, which has 1 ray when width is 0 and 9 otherwise, so the valid indices
     * are 0 or 0..8.
     */
    public static Vec3 ray(Direction mount, double pan, double tilt, int width, double spread,
            int index) {
        Vec3[] rays = fan(mount, pan, tilt, width, spread);
        if (index < 0 || index >= rays.length) {
            throw new IllegalArgumentException("Ungueltiger Laserstrahl.");
        }

        return rays[index];
    }
}
