// Stand-in of the host (net.minecraft.world.phys.shapes): generated skeleton.
package net.minecraft.world.phys.shapes;

public class Shapes {
    public Shapes() {}
    public static VoxelShape block() { return null; }
    public static VoxelShape box(double a0, double a1, double a2, double a3, double a4, double a5) { return null; }
    public static VoxelShape empty() { return null; }
    public static VoxelShape or(VoxelShape a0, VoxelShape... a1) { return null; }
}
