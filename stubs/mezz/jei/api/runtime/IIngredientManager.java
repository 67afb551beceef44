// Stand-in of the host (mezz.jei.api.runtime): generated skeleton.
package mezz.jei.api.runtime;

public interface IIngredientManager {
    default <R__> R__ removeIngredientsAtRuntime(Object a0, Object a1) { return null; }
}
