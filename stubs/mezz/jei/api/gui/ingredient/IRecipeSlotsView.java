// Stand-in of the host (mezz.jei.api.gui.ingredient): a view of a shown recipe's slots.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
