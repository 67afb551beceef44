// Stand-in of the host (net.minecraft.world.item.crafting): the recipe book tab of a crafting recipe.
package net.minecraft.world.item.crafting;

public enum CraftingBookCategory {
    MISC;
}
