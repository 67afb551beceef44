/*
 * Runs the server-side logic of a powered switch block. On each server tick it services its power
 * port. Every 20 game ticks, if it is wired and powered, it binds its position to the network
 * built from the single desk on its lane. Every 5 ticks it mirrors stage overrides into the block
 * state of stage panels and rolls up the fog status of the targeted fog machines. Changes are
 * pushed to clients through sync(), and the update tag carries the full saved data.
 */
package de.dallelia.clublights;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Schaltet seinen Netzwerkplatz über Strom. */
public final class PoweredSwitchEntity extends BlockEntity {
    /** Start eines Universenbereichs; 0 heißt “kein Bereich gesetzt”. */
    public int rangeStart;
    /** Ende desselben Bereichs; beide Null bedeuten “kein Bereich gesetzt”. */
    public int rangeEnd;
    /** Sichtbarer Nebelzustand der angesteuerten Nebelmaschinen (0 = keiner). */
    public int fogStatus;
    /**
     * Only persisted under "legacy_network" and restored as empty when absent; tick does not read
     * it.
     */
    public String legacyNetwork = "";
    /**
     * Persisted under "captured" and restored as false when absent; tick does not read it.
     */
    public boolean captured;
    /**
     * Power port owned by this entity; its powered, wired, lane and universe fields decide every
     * branch of tick.
     */
    public final PowerPort power = new PowerPort(this, 10000);

    /** Setzt einen gültigen Universenbereich; ungültige Bereiche werden abgelehnt. */
    public void range(int start, int end) {
        // Checks the range: range(5, 4) and range(0, 3) throw, range(1, 32768) passes; rejecting 0
        // keeps 0 free as the "no range" marker.
        if (start < 1 || end < start || end > 32768) throw new IllegalArgumentException("Universenbereich: 1..32768, Ende mindestens Start.");
        rangeStart = start;
        rangeEnd = end;
        // The port's universe follows the range start, and tick uses it to build the network name
        // it binds to.
        power.universe = start;
        sync();
    }

    public PoweredSwitchEntity(BlockPos pos, BlockState state) {
        super(ClubLights.SWITCH_ENTITY.get(), pos, state);
    }

    /**
     * Ticker entry point; it must be called with the entity that sits at pos.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, PoweredSwitchEntity switcher) {
        // Client levels return at once, so binding, block-state changes and fog roll-up happen
        // only on the server.
        if (!(level instanceof ServerLevel serverLevel)) return;
        // Snapshots taken before service() so the final sync can detect a change in power or
        // wiring during this tick.
        boolean previousPowered = switcher.power.powered;
        boolean previousWired = switcher.power.wired;
        Infrastructure.service(serverLevel, pos, switcher.power, 0, false);
        SwitchData data = SwitchData.get(serverLevel);
        if (switcher.power.wired && switcher.power.powered && level.getGameTime() % 20 == 0) {
            List<DeskEntity> desks = Infrastructure.desks(serverLevel, pos, switcher.power.lane);
            // Binding only happens with exactly one desk on the lane; zero or several desks leave
            // the current binding as it is.
            if (desks.size() == 1) {
                String network = Infrastructure.universe(Infrastructure.scope(serverLevel, desks.getFirst().getBlockPos()), switcher.power.universe);
                // Ein Schalter bindet nur an ein vorhandenes Universum.
                if (LightingData.get(serverLevel).get(network) != null && !data.network(serverLevel, pos).equals(network)) {
                    // Rebinds only when the network exists in LightingData and differs from the
                    // current binding, so indicators are not refreshed every 20 ticks.
                    data.bind(serverLevel, pos, network);
                    data.refreshIndicators(serverLevel, network);
                }
            }
        }
        // Only stage panel blocks get ON/FOG properties, checked every 5 ticks while powered;
        // targets() throwing IllegalArgumentException skips the update.
        if (state.is(ClubLights.STAGE_PANEL.get()) && switcher.power.powered && level.getGameTime() % 5 == 0) try {
            var fixtures = SwitchControl.targets(serverLevel, pos, data.network(serverLevel, pos));
            if (!fixtures.isEmpty()) {
                StageOverrides overrides = StageOverrides.get(serverLevel);
                // Reads the live block state rather than the state parameter and takes both flags
                // from the first target fixture only.
                BlockState next = level.getBlockState(pos)
                        .setValue(EffectSwitch.ON, overrides.on(fixtures.getFirst(), false))
                        .setValue(EffectSwitch.FOG, overrides.on(fixtures.getFirst(), true));
                // Writes only on a real change, avoiding a block update every 5 ticks.
                if (!next.equals(level.getBlockState(pos))) level.setBlock(pos, next, Block.UPDATE_ALL);
            }
        } catch (IllegalArgumentException ignored) {
            // Unvollständige Bereiche erzeugen kein Ziel; der Zustand bleibt unverändert.
        }
        if (level.getGameTime() % 5 == 0) {
            // Recomputes from 0 each time: 3 wins outright and stops the loop, 1 beats 2, and 2
            // only fills an empty status; machines [2, 1] give 1, [1, 2] give 1, [2, 3] give 3,
            // and an unpowered switch gives 0.
            int previousFog = switcher.fogStatus;
            switcher.fogStatus = 0;
            if (switcher.power.powered) try {
                for (FogEntity machine : FogEntity.machines(
                        serverLevel, SwitchControl.targets(serverLevel, pos, data.network(serverLevel, pos)))) {
                    if (machine.fogStatus == 3) { switcher.fogStatus = 3; break; }
                    if (machine.fogStatus == 1) switcher.fogStatus = 1;
                    else if (machine.fogStatus == 2 && switcher.fogStatus == 0) {
                        switcher.fogStatus = 2;
                    }
                }
            } catch (IllegalArgumentException ignored) {
                // Ohne gültiges Ziel bleibt der Nebelzustand 0.
            }
            if (previousFog != switcher.fogStatus) switcher.sync();
        }
        // Besides syncing on a power or wiring change, it resyncs every 20 ticks, so clients catch
        // up even without a detected change.
        if (previousPowered != switcher.power.powered || previousWired != switcher.power.wired
                || level.getGameTime() % 20 == 0) switcher.sync();
    }

    /**
     * Marks the entity dirty for saving and sends a block update; clients then receive the packet
     * from getUpdatePacket.
     */
    public void sync() {
        setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        power.save(output);
        output.putInt("fog_status", fogStatus);
        output.putInt("range_start", rangeStart);
        output.putInt("range_end", rangeEnd);
        output.putString("legacy_network", legacyNetwork);
        output.putBoolean("captured", captured);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        power.load(input);
        fogStatus = input.getIntOr("fog_status", 0);
        rangeStart = input.getIntOr("range_start", 0);
        rangeEnd = input.getIntOr("range_end", 0);
        // Ungültige gespeicherte Bereiche werden auf “kein Bereich” zurückgesetzt.
        if (rangeStart < 1 || rangeEnd < rangeStart || rangeEnd > 32768) { rangeStart = 0; rangeEnd = 0; }
        legacyNetwork = input.getStringOr("legacy_network", "");
        captured = input.getBooleanOr("captured", false);
    }

    /**
     * Sends the full saved data, including power state, fog status and range, to clients in the
     * chunk and update packets.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }
    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
}
