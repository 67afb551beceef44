// Stand-in of the host (net.minecraft.world.level): generated skeleton.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    public ClipContext() {}
    public ClipContext(Vec3 a0, Vec3 a1, ClipContext.Block a2, ClipContext.Fluid a3, CollisionContext a4) {}
    public VoxelShape getBlockShape(BlockState a0, BlockGetter a1, BlockPos a2) { return null; }
    public enum Block {
        COLLIDER;
    }
    public enum Fluid {
        NONE, SOURCE_ONLY;
    }
}
