/*
 * A payload that carries every sound-to-light automation setting for a desk, applied by the server
 * handler registered here. The handler silently ignores the packet if the sender is a spectator,
 * too far away, or the chunk or desk is unavailable. If the revision check or a value check fails,
 * the message is shown to the player and the desk is refreshed and synced. Otherwise the settings
 * are stored for the desk's network. If they enable the automation, the demo is switched off, the
 * floor network is suspended and any running show is stopped.
 */
package de.dallelia.clublights;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/** Überträgt alle Regler der Musiklicht-Automatik in einem validierten Paket. */
public record AutoControl(BlockPos pos, boolean enabled, int channel, String fixtures,
                          boolean strobe, boolean fog, int intensity, int speed, int palette, long revision,
                          boolean co2, boolean fire) implements CustomPacketPayload
{
    public static final Type<AutoControl> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("clublights", "auto_control"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AutoControl> CODEC = new StreamCodec<>()
    {
        @Override
        public AutoControl decode(final RegistryFriendlyByteBuf buffer)
        {
            // Fields are read in the same order encode writes them. The fixtures string is limited
            // to 640 characters on both sides.
            return new AutoControl(buffer.readBlockPos(), buffer.readBoolean(), buffer.readVarInt(),
                    buffer.readUtf(640), buffer.readBoolean(), buffer.readBoolean(), buffer.readVarInt(),
                    buffer.readVarInt(), buffer.readVarInt(), buffer.readLong(), buffer.readBoolean(),
                    buffer.readBoolean());
        }

        @Override
        public void encode(final RegistryFriendlyByteBuf buffer, final AutoControl control)
        {
            buffer.writeBlockPos(control.pos);
            buffer.writeBoolean(control.enabled);
            buffer.writeVarInt(control.channel);
            buffer.writeUtf(control.fixtures, 640);
            buffer.writeBoolean(control.strobe);
            buffer.writeBoolean(control.fog);
            buffer.writeVarInt(control.intensity);
            buffer.writeVarInt(control.speed);
            buffer.writeVarInt(control.palette);
            buffer.writeLong(control.revision);
            buffer.writeBoolean(control.co2);
            buffer.writeBoolean(control.fire);
        }
    };

    @Override
    public Type<AutoControl> type()
    {
        return TYPE;
    }

    /** Registriert den Server-Empfangsweg. */
    public static void register(final RegisterPayloadHandlersEvent event)
    {
        event.registrar("auto3")
                .playToServer(TYPE, CODEC, (packet, context) -> {
                    if(context.player() instanceof ServerPlayer player)
            {
                // 64 is a squared distance, so the player must be within 8 blocks of the block
                // centre.
                if(player.isSpectator() || player.distanceToSqr(packet.pos.getX() + 0.5,
                        packet.pos.getY() + 0.5, packet.pos.getZ() + 0.5) > 64
                        || !player.level().hasChunkAt(packet.pos))
                    return;
                // The packet must target a desk that reports ready. Otherwise it is dropped
                // without any message.
                if(!(player.level().getBlockEntity(packet.pos) instanceof DeskEntity desk)
                        || !desk.ready()) return;
                try
                {
                    // Any IllegalArgumentException from the revision check, the range checks or
                    // the calls that follow goes to the catch below.
                    LightingData.get(player.level()).checkRevision(desk.network, packet.revision);
                    // Accepted ranges: channel 1 to 512, intensity and speed 1 to 100, palette 0
                    // to 2. The desk's network must also exist in LightingData.
                    if(packet.channel < 1 || packet.channel > 512 || packet.intensity < 1
                            || packet.intensity > 100 || packet.speed < 1 || packet.speed > 100
                            || packet.palette < 0 || packet.palette > 2
                            || LightingData.get(player.level()).get(desk.network) == null)
                        throw new IllegalArgumentException("Netzwerk / Einstellungen pruefen.");
                    // This runs before configure, so if it throws, none of the new settings have
                    // been stored yet.
                    Programmer.selection(packet.fixtures);
                    SoundToLight.get(player.level()).configure(desk.network,
                            new SoundToLight.Settings(packet.enabled, packet.channel, packet.fixtures,
                                    packet.strobe, packet.fog, packet.intensity, packet.speed,
                                    packet.palette, packet.co2, packet.fire));
                    if(packet.enabled)
                    {
                        // Enabling the automation ends the demo on this network and suspends the
                        // floor network linked to it.
                        LightingData.get(player.level()).demo(desk.network, -1);
                        FloorData.get(player.level()).suspend(
                                Infrastructure.originalFloorNetwork(player.level(), desk.network));
                    }
                    // The show is stopped at the overworld's game time, whichever dimension the
                    // player is in.
                    if(packet.enabled) ShowData.get(player.level()).stop(desk.network,
                            player.level().getServer().overworld().getGameTime(),
                            LightingData.get(player.level()));
                    LightingData.get(player.level()).changed(desk.network);
                    desk.refresh();
                }
                catch(IllegalArgumentException exception)
                {
                    // Even when the packet is rejected, the desk is refreshed and synced, so
                    // clients get its stored state again.
                    player.sendOverlayMessage(ClubText.component(exception.getMessage()));
                    desk.refresh();
                    desk.sync();
                }
            }
                });
    }
}
