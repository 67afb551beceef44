// Stand-in of the host (mezz.jei.api): generated skeleton.
package mezz.jei.api;

import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.resources.Identifier;

public interface IModPlugin {
    default Identifier getPluginUid() { return null; }
    default void onRuntimeAvailable(IJeiRuntime a0) {}
    default void registerCategories(IRecipeCategoryRegistration a0) {}
    default void registerRecipeCatalysts(IRecipeCatalystRegistration a0) {}
    default void registerRecipes(IRecipeRegistration a0) {}
}
