// Stand-in of the host (net.minecraft.world.item.crafting): generated skeleton.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    public ShapelessRecipe() {}
    public ShapelessRecipe(Object a0, Object a1, Object a2, java.util.List a3) {}
    public boolean matches(CraftingInput a0, Level a1) { return false; }
    public ItemStack assemble(CraftingInput a0) { return null; }
    protected PlacementInfo createPlacementInfo() { return null; }
    public java.util.List<RecipeDisplay> display() { return null; }
    public RecipeSerializer<ShapelessRecipe> getSerializer() { return null; }
    public ItemStackTemplate result() { return null; }
    public static class CraftingBookInfo {
        public CraftingBookInfo() {}
        public CraftingBookInfo(CraftingBookCategory a0, String a1) {}
    }
}
