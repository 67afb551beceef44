// Stand-in of the host (net.minecraft.world.phys): generated skeleton.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class AABB {
    public double maxX;
    public double maxY;
    public double maxZ;
    public double minX;
    public double minY;
    public double minZ;
    public AABB() {}
    public AABB(double a0, double a1, double a2, double a3, double a4, double a5) {}
    public AABB(BlockPos a0) {}
    public AABB(Vec3 a0, Vec3 a1) {}
    public AABB deflate(double a0) { return null; }
    public Vec3 getCenter() { return null; }
    public AABB inflate(double a0) { return null; }
    public AABB inflate(double a0, double a1, double a2) { return null; }
    public boolean intersects(AABB a0) { return false; }
    public AABB minmax(AABB a0) { return null; }
    public AABB move(BlockPos a0) { return null; }
    public static AABB ofSize(Vec3 a0, double a1, double a2, double a3) { return null; }
}
