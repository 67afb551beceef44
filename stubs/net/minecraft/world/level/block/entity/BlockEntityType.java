// Stand-in of the host (net.minecraft.world.level.block.entity): generated skeleton.
package net.minecraft.world.level.block.entity;

import net.minecraft.world.level.block.Block;

public class BlockEntityType<T extends BlockEntity> {
    public BlockEntityType() {}
    public BlockEntityType(BlockEntityType.BlockEntitySupplier<? extends T> a0, Block... a1) {}
    public interface BlockEntitySupplier<T> {
        T create(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state);
    }
}
