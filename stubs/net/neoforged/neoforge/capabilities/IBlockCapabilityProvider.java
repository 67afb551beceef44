// Stand-in of the host (NeoForge capabilities): answers a capability for a block at a position.
package net.neoforged.neoforge.capabilities;

public interface IBlockCapabilityProvider<T, C> {
    T getCapability(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.block.entity.BlockEntity entity, C context);
}
