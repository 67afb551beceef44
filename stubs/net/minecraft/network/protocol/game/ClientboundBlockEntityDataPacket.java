// Stand-in of the host (net.minecraft.network.protocol.game): a block entity's data sent to clients.
package net.minecraft.network.protocol.game;

import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientboundBlockEntityDataPacket {
    private final BlockPos pos;
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockPos pos, CompoundTag tag) {
        this.pos = pos;
        this.tag = tag;
    }

    public static ClientboundBlockEntityDataPacket create(BlockEntity entity) {
        return create(entity, BlockEntity::getUpdateTag);
    }

    public static ClientboundBlockEntityDataPacket create(BlockEntity entity, BiFunction<BlockEntity, RegistryAccess, CompoundTag> tagMaker) {
        // No level gives empty registries here; the real packet requires a level and also stores
        // the entity type.
        RegistryAccess registries = entity.getLevel() != null ? entity.getLevel().registryAccess() : RegistryAccess.EMPTY;
        return new ClientboundBlockEntityDataPacket(entity.getBlockPos(), tagMaker.apply(entity, registries));
    }

    public BlockPos getPos() { return pos; }

    public CompoundTag getTag() { return tag; }
}
