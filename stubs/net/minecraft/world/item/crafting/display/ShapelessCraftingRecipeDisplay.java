// Stand-in of the host (net.minecraft.world.item.crafting.display): generated skeleton.
package net.minecraft.world.item.crafting.display;

public class ShapelessCraftingRecipeDisplay implements RecipeDisplay {
    public ShapelessCraftingRecipeDisplay() {}
    public ShapelessCraftingRecipeDisplay(Object a0, Object a1, Object a2) {}
}
