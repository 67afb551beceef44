// Stand-in of the host (net.minecraft.server.level): generated skeleton.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    public ChunkMap() {}
    public java.util.List<ServerPlayer> getPlayers(ChunkPos a0, boolean a1) { return null; }
}
