// Stand-in of the host (NeoForge networking): sends a payload from the server to a player's client.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    // Only a player with a connection has a client; the client handler sees the local player.
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (player.connection == null) return;
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.player == null) return;
        PayloadRegistrar.deliver(payload, true, client.player, player.level().registryAccess());
    }
}
