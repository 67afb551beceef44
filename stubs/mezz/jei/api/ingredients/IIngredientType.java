// Stand-in of the host (mezz.jei.api.ingredients): a kind of ingredient, such as item stacks.
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
}
