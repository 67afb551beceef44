// Stand-in of the host (mezz.jei.api.gui.builder): generated skeleton.
package mezz.jei.api.gui.builder;

public interface IRecipeLayoutBuilder {
    default IRecipeSlotBuilder addInputSlot(int a0, int a1) { return null; }
    default IRecipeSlotBuilder addOutputSlot(int a0, int a1) { return null; }
}
