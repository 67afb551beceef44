// Stand-in of the host (net.neoforged.neoforge.network): generated skeleton.
package net.neoforged.neoforge.network;

import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor {
    public PacketDistributor() {}
    public static void sendToPlayer(ServerPlayer a0, net.minecraft.network.protocol.common.custom.CustomPacketPayload a1) {}
}
