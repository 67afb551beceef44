// Stand-in of the host (net.minecraft.server.level): a level's chunks (all loaded), reached for its chunk map.
package net.minecraft.server.level;

public class ServerChunkCache {
    public final ChunkMap chunkMap;

    public ServerChunkCache(ServerLevel level) { chunkMap = new ChunkMap(level); }
}
