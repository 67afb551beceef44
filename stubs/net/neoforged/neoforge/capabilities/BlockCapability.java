// Stand-in of the host (net.neoforged.neoforge.capabilities): generated skeleton.
package net.neoforged.neoforge.capabilities;

public class BlockCapability<T, C> {
    public BlockCapability() {}
    public T getCapability(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.block.entity.BlockEntity blockEntity, C context) { return null; }
}
