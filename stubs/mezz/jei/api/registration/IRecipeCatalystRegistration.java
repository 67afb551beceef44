// Stand-in of the host (mezz.jei.api.registration): where plugins name the blocks that make a category's recipes.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.RecipeType;
import net.minecraft.world.level.ItemLike;

public interface IRecipeCatalystRegistration {
    void addCraftingStation(RecipeType<?> type, ItemLike... stations);
}
