// Stand-in of the host (net.minecraft.world.level): generated skeleton.
package net.minecraft.world.level;

public interface ItemLike {
}
