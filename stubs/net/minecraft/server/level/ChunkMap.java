// Stand-in of the host (net.minecraft.server.level): which players see a chunk (every player of the level).
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    private final ServerLevel level;

    public ChunkMap(ServerLevel level) { this.level = level; }

    public List<ServerPlayer> getPlayers(ChunkPos chunk, boolean onlyOnEdge) { return level.players(); }
}
