/*
 * Carries a block position from client to server for the addressing tool's selection. The server
 * handler drops the packet unless the sender is a non-spectator server player holding that tool in
 * the main hand, the chunk is loaded and the block centre lies within 8 blocks. Only then does it
 * pass the position to the tool's select step.
 */
package de.dallelia.clublights;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record AddressSelection(BlockPos pos) implements CustomPacketPayload {
    public static final Type<AddressSelection> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("clublights", "address_selection"));
    public static final StreamCodec<RegistryFriendlyByteBuf, AddressSelection> CODEC =
            StreamCodec.composite(BlockPos.STREAM_CODEC, AddressSelection::pos, AddressSelection::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void register(RegisterPayloadHandlersEvent e) {
        // The registrar string is the payload channel version, which both sides must register
        // alike.
        e.registrar("address1").playToServer(TYPE, CODEC, (packet, context) -> {
            if (!(context.player() instanceof ServerPlayer p) || p.isSpectator()
                    || !(p.getMainHandItem().getItem() instanceof AddressTool)
                    || !p.level().hasChunkAt(packet.pos)
                    || p.distanceToSqr(packet.pos.getX() + 0.5, packet.pos.getY() + 0.5, packet.pos.getZ() + 0.5) > 64) return;
            AddressTool.select(p.level(), p, p.getMainHandItem(), packet.pos);
        });
    }
}
