// Stand-in of the host (mezz.jei.api.recipe): generated skeleton.
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
