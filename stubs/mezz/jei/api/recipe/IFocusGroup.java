// Stand-in of the host (mezz.jei.api.recipe): the ingredients a recipe view is focused on.
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
