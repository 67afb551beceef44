/*
 * Block entity recording which of six cable lanes pass through a conduit (bits of mask) and, for
 * each lane, which of the six faces are cut (bits of cuts, indexed by Direction ordinal). add and
 * cut both end in sync. sync either leaves the update to RigRuntime, or saves, invalidates the
 * Infrastructure cache and capabilities, and pushes a block update to clients.
 */
package de.dallelia.clublights;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Stores which cable lanes run through a block and which of their faces are cut. */
public final class ConduitEntity extends BlockEntity {
    public boolean frame;
    public int mask;
    /** Per-lane bitmask of cut faces. */
    public int[] cuts = new int[6];

    public ConduitEntity(BlockPos position, BlockState state) {
        super(ClubLights.CONDUIT_ENTITY.get(), position, state);
    }

    /**
     * Tests the lane's bit: lane 2 checks bit value 4.
     */
    public boolean has(int lane) { return (mask & (1 << lane)) != 0; }

    public boolean open(int lane, Direction face) {
        return CableGraph.open(mask, cuts[lane], lane, face.ordinal());
    }

    public void add(int lane) { mask |= 1 << lane; sync(); }

    public void cut(int lane, Direction face) {
        if (!has(lane)) throw new IllegalArgumentException("Diese Leitung fehlt hier.");
        // XOR toggles the face, so cutting the same face twice reconnects it. Lanes that are not
        // present are refused.
        cuts[lane] ^= 1 << face.ordinal(); sync();
    }

    public void sync() {
        // When RigRuntime.sync returns true, none of the local save or update steps run.
        if (RigRuntime.sync(this)) return;
        setChanged(); Infrastructure.invalidate();
        if (level != null) {
            level.invalidateCapabilities(worldPosition);
            // Flag 3 notifies neighbours and sends the change to clients.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putBoolean("frame", frame);
        output.putInt("cables", mask); output.putIntArray("cuts", cuts);
    }

    @Override protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        frame = input.getBooleanOr("frame", false);
        // Masking with 63 keeps only the six lane bits: a stored 79 becomes 15.
        mask = input.getIntOr("cables", 0) & 63;
        // copyOf pads a short or missing array with zeros (no cuts) and truncates a longer one, so
        // after loading cuts[lane] exists for lanes 0..5.
        cuts = Arrays.copyOf(input.getIntArray("cuts").orElse(new int[6]), 6);
        for (int index = 0; index < cuts.length; index++) cuts[index] &= 63;
    }

    /**
     * Clients receive the full saved state, so their mask and cuts match the server's.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }
    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
    /**
     * Loading or removing a conduit changes the cable layout, so the Infrastructure cache is
     * invalidated.
     */
    @Override public void onLoad() { super.onLoad(); Infrastructure.invalidate(); }
    @Override public void setRemoved() { Infrastructure.invalidate(); super.setRemoved(); }
}
