// Stand-in of the host (net.minecraft.world.item.crafting.display): the shown form of a shapeless crafting recipe.
package net.minecraft.world.item.crafting.display;

import java.util.List;

public record ShapelessCraftingRecipeDisplay(List<SlotDisplay> ingredients, SlotDisplay result, SlotDisplay craftingStation)
        implements RecipeDisplay {
}
