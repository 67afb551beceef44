// Stand-in of the host (net.minecraft.client.multiplayer): the local player's actions, carried out on the server.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class MultiPlayerGameMode {
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        // Clicks the server menu directly, where the real class sends a packet.
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        ServerPlayer player = connection == null ? null : connection.serverPlayer();
        if (player == null) return;
        AbstractContainerMenu menu = player.containerMenu;
        if (menu != null && menu.containerId == containerId && menu.clickMenuButton(player, buttonId)) menu.broadcastChanges();
    }
}
