// Stand-in of the host (net.minecraft.server.network): the server's link to the one client in this process.
package net.minecraft.server.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private AbstractContainerMenu openMenu;
    private AbstractContainerMenu clientMenuBefore;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    // The client listens on a channel when it registered a handler for the payload type.
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return PayloadRegistrar.hasClientHandler(type);
    }

    // Builds the client's copy of the menu, links it for syncing and opens the registered screen.
    public void openMenu(AbstractContainerMenu serverMenu, Component title, RegistryFriendlyByteBuf extra) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.player == null) return;
        if (openMenu != null) openMenu.remote = null;
        else clientMenuBefore = minecraft.player.containerMenu;
        AbstractContainerMenu clientMenu = serverMenu.getType().create(serverMenu.containerId, minecraft.player.getInventory(), extra);
        serverMenu.remote = clientMenu;
        openMenu = serverMenu;
        minecraft.player.containerMenu = clientMenu;
        serverMenu.broadcastChanges();
        Screen screen = RegisterMenuScreensEvent.createScreen(serverMenu.getType(), clientMenu, minecraft.player.getInventory(), title);
        if (screen != null) minecraft.gui.setScreen(screen);
    }

    // The client closed its menu screen: unlink the copy and close the menu on the server.
    public void closeMenu() {
        if (openMenu == null) return;
        openMenu.remote = null;
        if (player.containerMenu == openMenu) player.closeContainer();
        openMenu = null;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null && minecraft.player != null) minecraft.player.containerMenu = clientMenuBefore;
    }
}
