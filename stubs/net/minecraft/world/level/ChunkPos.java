// Stand-in of the host (net.minecraft.world.level): the column of 16 by 16 blocks a position lies in.
package net.minecraft.world.level;

public record ChunkPos(int x, int z) {
}
