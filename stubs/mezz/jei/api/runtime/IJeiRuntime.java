// Stand-in of the host (mezz.jei.api.runtime): generated skeleton.
package mezz.jei.api.runtime;

public interface IJeiRuntime {
    default IIngredientManager getIngredientManager() { return null; }
}
