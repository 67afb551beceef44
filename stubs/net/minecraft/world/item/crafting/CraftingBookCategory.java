// Stand-in of the host (net.minecraft.world.item.crafting): generated skeleton.
package net.minecraft.world.item.crafting;

public enum CraftingBookCategory {
    MISC;
}
