// Stand-in of the host (mezz.jei.api.registration): generated skeleton.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.RecipeType;

public interface IRecipeRegistration {
    default <R__> R__ addItemStackInfo(Object a0, Object a1) { return null; }
    default <R__> R__ addRecipes(RecipeType a0, java.util.List a1) { return null; }
}
