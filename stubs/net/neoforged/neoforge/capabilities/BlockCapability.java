// Stand-in of the host (NeoForge capabilities): a capability of blocks, answered by the registered providers.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockCapability<T, C> {
    private final Identifier name;
    private final IBlockCapabilityProvider<T, C> hostProvider;
    private final Map<Block, List<IBlockCapabilityProvider<T, C>>> byBlock = new IdentityHashMap<>();
    private final Map<BlockEntityType<?>, List<ICapabilityProvider<BlockEntity, C, T>>> byEntityType = new IdentityHashMap<>();

    // hostProvider answers for the host's own blocks after the registered providers, or is null.
    BlockCapability(Identifier name, IBlockCapabilityProvider<T, C> hostProvider) {
        this.name = name;
        this.hostProvider = hostProvider;
    }

    void addBlockProvider(Block block, IBlockCapabilityProvider<T, C> provider) {
        byBlock.computeIfAbsent(block, b -> new ArrayList<>()).add(provider);
    }

    void addEntityProvider(BlockEntityType<?> type, ICapabilityProvider<BlockEntity, C, T> provider) {
        byEntityType.computeIfAbsent(type, t -> new ArrayList<>()).add(provider);
    }

    // A null state or block entity is looked up in the level.
    public T getCapability(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity, C context) {
        if (state == null) state = level.getBlockState(pos);
        if (blockEntity == null) blockEntity = level.getBlockEntity(pos);
        for (IBlockCapabilityProvider<T, C> provider : byBlock.getOrDefault(state.getBlock(), List.of())) {
            T found = provider.getCapability(level, pos, state, blockEntity, context);
            if (found != null) return found;
        }
        // Block-entity providers are asked only after every block provider here; NeoForge turns
        // each into a block provider for the type's valid blocks, so registration order decides
        // between the two.
        if (blockEntity != null) {
            for (ICapabilityProvider<BlockEntity, C, T> provider : byEntityType.getOrDefault(blockEntity.getType(), List.of())) {
                T found = provider.getCapability(blockEntity, context);
                if (found != null) return found;
            }
        }
        return hostProvider == null ? null : hostProvider.getCapability(level, pos, state, blockEntity, context);
    }

    @Override public String toString() { return "BlockCapability[" + name + "]"; }
}
