// Stand-in of the host (net.minecraft.server.level): generated skeleton.
package net.minecraft.server.level;

public class ServerChunkCache {
    public ChunkMap chunkMap;
    public ServerChunkCache() {}
}
