// Stand-in of the host (net.minecraft.world.level.block.entity): generated skeleton.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class BlockEntity {
    public Level level;
    public BlockPos worldPosition;
    public BlockEntity() {}
    public BlockEntity(BlockEntityType<?> a0, BlockPos a1, BlockState a2) {}
    public BlockPos getBlockPos() { return null; }
    public BlockEntityType<?> getType() { return null; }
    public BlockState getBlockState() { return null; }
    public Level getLevel() { return null; }
    public CompoundTag getUpdateTag(HolderLookup.Provider a0) { return null; }
    public boolean isRemoved() { return false; }
    protected void loadAdditional(ValueInput a0) {}
    public static BlockEntity loadStatic(BlockPos a0, BlockState a1, CompoundTag a2, HolderLookup.Provider a3) { return null; }
    public void loadWithComponents(ValueInput a0) {}
    public void onLoad() {}
    public void preRemoveSideEffects(BlockPos a0, BlockState a1) {}
    protected void saveAdditional(ValueOutput a0) {}
    public CompoundTag saveWithFullMetadata(HolderLookup.Provider a0) { return null; }
    public CompoundTag saveWithoutMetadata(HolderLookup.Provider a0) { return null; }
    public void setChanged() {}
    public void setLevel(Level a0) {}
    public void setRemoved() {}
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return null; }
}
