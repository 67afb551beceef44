// Stand-in of the host (mezz.jei.api.recipe.category): generated skeleton.
package mezz.jei.api.recipe.category;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public interface IRecipeCategory<T0> {
    default void draw(T0 a0, IRecipeSlotsView a1, GuiGraphicsExtractor a2, double a3, double a4) {}
    default int getHeight() { return 0; }
    default IDrawable getIcon() { return null; }
    default RecipeType<T0> getRecipeType() { return null; }
    default Component getTitle() { return null; }
    default int getWidth() { return 0; }
    default void setRecipe(IRecipeLayoutBuilder a0, T0 a1, IFocusGroup a2) {}
}
