// Stand-in of the host (net.minecraft.server.network): generated skeleton.
package net.minecraft.server.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class ServerGamePacketListenerImpl {
    public ServerGamePacketListenerImpl() {}
    public boolean hasChannel(CustomPacketPayload.Type<?> a0) { return false; }
}
