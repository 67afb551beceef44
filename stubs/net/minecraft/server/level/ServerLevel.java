// Stand-in of the host (net.minecraft.server.level): generated skeleton.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    public ServerLevel(MinecraftServer server, net.minecraft.resources.ResourceKey<Level> dimension) {}
    /** Runs one game tick of this level. */
    public void tick() {}
    public ServerChunkCache getChunkSource() { return null; }
    public DimensionDataStorage getDataStorage() { return null; }
}
