// Stand-in of the host (net.minecraft.server.network): generated skeleton.
package net.minecraft.server.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class ServerGamePacketListenerImpl {
    public ServerGamePacketListenerImpl() {}
    public ServerGamePacketListenerImpl(net.minecraft.server.level.ServerPlayer player) {}
    public void openMenu(net.minecraft.world.inventory.AbstractContainerMenu serverMenu, net.minecraft.network.chat.Component title, net.minecraft.network.RegistryFriendlyByteBuf extra) {}
    public boolean hasChannel(CustomPacketPayload.Type<?> a0) { return false; }
}
