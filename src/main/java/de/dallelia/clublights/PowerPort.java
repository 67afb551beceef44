/*
 * Energy buffer for a block entity that also carries wiring settings and the powered flag, saving
 * and loading them with the energy amount; every energy change marks the owning block entity
 * changed.
 */
package de.dallelia.clublights;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;

/** Block-entity power handler that also stores wiring settings. */
public final class PowerPort extends SimpleEnergyHandler {
    public int lane = 1;
    public int universe = 1;
    public int consumed;
    public boolean powered;
    public boolean wired = true;
    /** Game tick of the last service; Long.MIN_VALUE when none yet. */
    public long lastUse = Long.MIN_VALUE;
    private final BlockEntity owner;

    public PowerPort(BlockEntity owner, int capacity) {
        // Insertion is capped at capacity; extraction is allowed only for buffers of at least
        // 1,000,000, so smaller ports take energy but cannot give it up through this handler.
        super(capacity, capacity, capacity >= 1_000_000 ? capacity : 0);
        this.owner = owner;
    }

    @Override protected void onEnergyChanged(int previousAmount) { owner.setChanged(); }

    public void save(ValueOutput output) {
        output.putInt("club_energy", getAmountAsInt());
        output.putInt("wire_lane", lane); output.putInt("wire_universe", universe);
        output.putBoolean("wire_powered", powered); output.putBoolean("wire_mode", wired);
    }

    public void load(ValueInput input) {
        set(Math.clamp(input.getIntOr("club_energy", 0), 0, getCapacityAsInt()));
        lane = Math.clamp(input.getIntOr("wire_lane",1),1,3);
        universe = Math.clamp(input.getIntOr("wire_universe",1),1,32768);
        powered = input.getBooleanOr("wire_powered",false); wired = true;
    }
}
