// Stand-in of the host (net.minecraft.world.level.block.entity): generated skeleton.
package net.minecraft.world.level.block.entity;

public interface BlockEntityTicker<T> {
    void tick(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, T entity);
}
