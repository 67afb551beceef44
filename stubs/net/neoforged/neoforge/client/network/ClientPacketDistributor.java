// Stand-in of the host (NeoForge client networking): sends payloads from the client to the server.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {}

    // The server handler sees the server player with the local player's UUID.
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        Minecraft client = Minecraft.getInstance();
        MinecraftServer server = MinecraftServer.current();
        if (client == null || client.player == null || server == null) return;
        ServerPlayer player = server.getPlayerList().getPlayer(client.player.getUUID());
        if (player == null) return;
        PayloadRegistrar.deliver(payload, false, player, player.level().registryAccess());
        for (CustomPacketPayload next : more) PayloadRegistrar.deliver(next, false, player, player.level().registryAccess());
    }
}
