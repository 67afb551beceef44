// Stand-in of the host (net.neoforged.neoforge.client.network): generated skeleton.
package net.neoforged.neoforge.client.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class ClientPacketDistributor {
    public ClientPacketDistributor() {}
    public static void sendToServer(CustomPacketPayload a0) {}
    public static void sendToServer(CustomPacketPayload a0, CustomPacketPayload... a1) {}
}
