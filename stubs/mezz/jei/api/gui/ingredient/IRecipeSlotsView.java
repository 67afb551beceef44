// Stand-in of the host (mezz.jei.api.gui.ingredient): generated skeleton.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
