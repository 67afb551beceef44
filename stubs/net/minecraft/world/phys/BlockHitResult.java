// Stand-in of the host (net.minecraft.world.phys): generated skeleton.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    public BlockHitResult() {}
    public BlockHitResult(Vec3 a0, Direction a1, BlockPos a2, boolean a3) {}
    public BlockPos getBlockPos() { return null; }
    public Direction getDirection() { return null; }
    public Vec3 getLocation() { return null; }
}
