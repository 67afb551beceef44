// Stand-in of the host (net.minecraft.client.multiplayer): the client's link to the server running in this process.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    // The server's player for the local player, or null when there is none.
    public ServerPlayer serverPlayer() {
        MinecraftServer server = MinecraftServer.current();
        Minecraft minecraft = Minecraft.getInstance();
        if (server == null || minecraft.player == null) return null;
        return server.getPlayerList().getPlayer(minecraft.player.getUUID());
    }

    public void sendCommand(String command) {
        ServerPlayer player = serverPlayer();
        if (player != null) MinecraftServer.current().getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    public void closeContainer() {
        ServerPlayer player = serverPlayer();
        if (player != null && player.connection != null) player.connection.closeMenu();
    }
}
