/*
 * Block entity for the base of a speaker block. It holds a power port and an XLR channel, and
 * registers every segment of its block with the music bus. On the server, tick services the power
 * demand, resyncs when the power or wiring flags change, and unregisters speakers when power is
 * lost. The same tick also handles MusicDeskEntity, which branches off before the periodic speaker
 * registration. Clients receive all saved fields through the update tag and packet.
 */
package de.dallelia.clublights;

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

/** Passive Audiogeräte besitzen nur Spannungsstatus und XLR-Adresse. */
public class AudioDeviceEntity extends BlockEntity
{
    public final PowerPort power = new PowerPort(this, 40_000);
    /** XLR-Kanal im Bereich 1..512. */
    public int channel = 1;

    public AudioDeviceEntity(final BlockPos position, final BlockState state)
    {
        this(ClubLights.SPEAKER_ENTITY.get(), position, state);
    }

    protected AudioDeviceEntity(final net.minecraft.world.level.block.entity.BlockEntityType<?> type, final BlockPos position, final BlockState state)
    {
        super(type, position, state);
    }

    /** Ordnet dieses Audiogerät einem XLR-/DMX-Kanal zu. */
    public void channel(final int selected)
    {
        // Bad values are rejected before any state changes. The range matches the clamp in
        // loadAdditional.
        if(selected < 1 || selected > 512)
            throw new IllegalArgumentException("XLR-Kanal 1..512.");
        this.channel = selected;
        sync();
    }

    public void sync()
    {
        // If RigRuntime.sync handles the entity (returns true), no dirty mark or block update
        // happens here.
        if(RigRuntime.sync(this)) return;
        setChanged();
        // The block update sends getUpdatePacket to clients, and that packet carries the full tag
        // from getUpdateTag.
        if(level != null)
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    /** Serverseitig: Stromversorgung, Pultzustand und Lautsprecherregistrierung aktualisieren. */
    public static void tick(final Level level, final BlockPos position, final BlockState state, final AudioDeviceEntity entity)
    {
        if(level instanceof ServerLevel server)
        {
            // Both flags are read before servicing, so a change caused by this tick can be
            // detected afterwards.
            final boolean was = entity.power.powered;
            final boolean wasWired = entity.power.wired;
            int height = state.getBlock() instanceof AudioBlock board ? board.height() : 1;
            // Demand is 8 per segment while the music bus uses this position, for example 24 for
            // height 3. Otherwise demand is 0.
            Infrastructure.service(server, position, entity.power, MusicBus.get(server)
                    .using(server, position) ? 8 * height : 0, false);
            if(was != entity.power.powered || wasWired != entity.power.wired)
                entity.sync();
            if(entity instanceof MusicDeskEntity desk && desk.consolePower.tick(server.getGameTime(), entity.power.powered))
                desk.sync();
            // This branch always returns, so the periodic speaker registration below never runs
            // without power.
            if(!entity.power.powered)
            {
                if(entity instanceof MusicDeskEntity)
                {
                    // Fortsetzen nur, wenn kein verbundenes Pult das Fortsetzen nach Stromausfall abgeschaltet hat.
                    boolean resume = true;
                    // Checks lanes 0..3. A single linked desk with resumeAfterPowerLoss off
                    // disables resuming.
                    for(int lane = 0; lane <= 3; lane++)
                        for(BlockPos tablePosition : Infrastructure.devices(server, position, lane))
                            if(server.getBlockEntity(tablePosition) instanceof DeskEntity linkedDesk
                                    && !linkedDesk.resumeAfterPowerLoss) resume = false;
                    MusicBus.get(server).powerLost(server, position, resume);
                }
                else MusicBus.get(server).removeSpeakers(server, position, state, height);
                return;
            }

            // Both desk paths return, so a desk never registers itself as a speaker in the block
            // below. powerReturned is called on every powered tick while the desk is ready.
            if(entity instanceof MusicDeskEntity desk)
            {
                // Ist das Pult nicht bereit und ausgeschaltet, werden noch offene Sessions gestoppt.
                if(!desk.ready())
                {
                    if(!desk.consolePower.on && (desk.sessionA != 0 || desk.sessionB != 0))
                        desk.stop();
                    return;
                }
                MusicBus.get(server).powerReturned(server, position);
                return;
            }
        }
        // Runs once every 5 ticks, offset by position so that devices spread across different
        // ticks. floorMod keeps the result non-negative even when asLong is negative. For example,
        // if asLong mod 5 is 3, this runs when the game time mod 5 is 2.
        if(level instanceof ServerLevel server && Math.floorMod(level.getGameTime() + position.asLong(), 5) == 0)
        {
            int height = state.getBlock() instanceof AudioBlock board ? board.height() : 1;
            // Registers each segment position, starting from the base, under this entity's
            // channel.
            for(int part = 0; part < height; part++)
                MusicBus.get(server).speaker(server, AudioBlock.segment(position, state, part), entity.channel);
        }
    }

    @Override
    public void preRemoveSideEffects(final BlockPos position, final BlockState state)
    {
        // Während einer Rig-Erfassung bleibt die Lautsprecherregistrierung bestehen.
        if(!RigRuntime.capturing && level instanceof ServerLevel server)
        {
            int height = state.getBlock() instanceof AudioBlock board ? board.height() : 1;
            // The block's height is used so that every segment is unregistered, not only the base.
            MusicBus.get(server).removeSpeakers(server, position, state, height);
        }
    }

    @Override
    protected void saveAdditional(final ValueOutput output)
    {
        super.saveAdditional(output);
        power.save(output);
        output.putInt("xlr_channel", channel);
    }

    @Override
    protected void loadAdditional(final ValueInput input)
    {
        super.loadAdditional(input);
        power.load(input);
        // A missing key falls back to 1, and stored values outside 1 to 512 are clamped into
        // range.
        channel = Math.clamp(input.getIntOr("xlr_channel", 1), 1, 512);
    }

    @Override
    public CompoundTag getUpdateTag(final HolderLookup.Provider registries)
    {
        // The tag sent to clients is the full saved state without metadata, so the client sees the
        // power flags and the channel.
        return saveWithoutMetadata(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket()
    {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
