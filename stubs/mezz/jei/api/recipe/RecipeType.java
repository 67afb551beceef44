// Stand-in of the host (mezz.jei.api.recipe): generated skeleton.
package mezz.jei.api.recipe;

public class RecipeType<T> {
    public RecipeType() {}
    public static RecipeType create(String a0, String a1, Class a2) { return null; }
}
