// Stand-in of the host (mezz.jei.api.registration): generated skeleton.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.RecipeType;
import net.minecraft.world.level.block.BaseEntityBlock;

public interface IRecipeCatalystRegistration {
    default <R__> R__ addCraftingStation(RecipeType a0, BaseEntityBlock a1) { return null; }
}
