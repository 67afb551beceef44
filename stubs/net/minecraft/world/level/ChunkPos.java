// Stand-in of the host (net.minecraft.world.level): generated skeleton.
package net.minecraft.world.level;

public class ChunkPos {
    public ChunkPos() {}
    public ChunkPos(Object a0, Object a1) {}
}
