// Stand-in of the host (mezz.jei.api.runtime): the running viewer.
package mezz.jei.api.runtime;

public interface IJeiRuntime {
    IIngredientManager getIngredientManager();
}
