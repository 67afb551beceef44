// Stand-in of the host (net.minecraft.world.phys.shapes): generated skeleton.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    public VoxelShape() {}
    public AABB bounds() { return null; }
    public boolean isEmpty() { return false; }
    public java.util.List<AABB> toAabbs() { return null; }
}
