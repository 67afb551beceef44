// Stand-in of the host (net.minecraft.world.level.border): generated skeleton.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    public WorldBorder() {}
    public boolean isWithinBounds(BlockPos a0) { return false; }
}
