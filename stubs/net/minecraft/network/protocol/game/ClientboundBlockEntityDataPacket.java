// Stand-in of the host (net.minecraft.network.protocol.game): generated skeleton.
package net.minecraft.network.protocol.game;

import java.util.function.BiFunction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientboundBlockEntityDataPacket {
    public ClientboundBlockEntityDataPacket() {}
    public static ClientboundBlockEntityDataPacket create(BlockEntity a0) { return null; }
    public static ClientboundBlockEntityDataPacket create(BlockEntity a0, BiFunction<BlockEntity, RegistryAccess, CompoundTag> a1) { return null; }
}
