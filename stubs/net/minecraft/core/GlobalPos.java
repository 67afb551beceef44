// Stand-in of the host (net.minecraft.core): generated skeleton.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public class GlobalPos {
    public GlobalPos() {}
    public static GlobalPos of(ResourceKey a0, BlockPos a1) { return null; }
}
