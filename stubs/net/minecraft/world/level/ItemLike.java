// Stand-in of the host (net.minecraft.world.level): something that stands for an item.
package net.minecraft.world.level;

public interface ItemLike {
}
