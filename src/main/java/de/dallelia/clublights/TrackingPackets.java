/*
 * Sends a custom payload to every player in the list of those tracking the given chunk. Players
 * whose connection lacks a registered channel for the payload's type are skipped, so they are
 * never sent it.
 */
package de.dallelia.clublights;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.PacketDistributor;

public final class TrackingPackets {
    public static void send(ServerLevel level, ChunkPos chunk, CustomPacketPayload payload) {
        for (ServerPlayer player : level.getChunkSource().chunkMap.getPlayers(chunk, false)) {
            if (player.connection != null && player.connection.hasChannel(payload.type()))
                PacketDistributor.sendToPlayer(player, payload);
        }
    }
}
