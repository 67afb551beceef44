// Stand-in of the host (net.minecraft.world.item.crafting): generated skeleton.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public class CraftingInput {
    public CraftingInput() {}
    public java.util.List<ItemStack> items() { return null; }
}
