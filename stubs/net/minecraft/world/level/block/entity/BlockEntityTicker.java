// Stand-in of the host (net.minecraft.world.level.block.entity): what a block entity runs each tick.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockEntityTicker<T> {
    void tick(Level level, BlockPos pos, BlockState state, T entity);
}
