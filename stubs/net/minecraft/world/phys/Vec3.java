// Stand-in of the host (net.minecraft.world.phys): generated skeleton.
package net.minecraft.world.phys;

import net.minecraft.core.Vec3i;

public class Vec3 {
    public static Vec3 ZERO;
    public double x;
    public double y;
    public double z;
    public Vec3() {}
    public Vec3(double a0, double a1, double a2) {}
    public Vec3 add(double a0, double a1, double a2) { return null; }
    public Vec3 add(Vec3 a0) { return null; }
    public static Vec3 atCenterOf(Vec3i a0) { return null; }
    public static Vec3 atLowerCornerOf(Vec3i a0) { return null; }
    public Vec3 cross(Vec3 a0) { return null; }
    public double distanceTo(Vec3 a0) { return 0d; }
    public double distanceToSqr(Vec3 a0) { return 0d; }
    public double dot(Vec3 a0) { return 0d; }
    public double length() { return 0d; }
    public double lengthSqr() { return 0d; }
    public Vec3 normalize() { return null; }
    public Vec3 scale(double a0) { return null; }
    public Vec3 subtract(Object a0) { return null; }
}
