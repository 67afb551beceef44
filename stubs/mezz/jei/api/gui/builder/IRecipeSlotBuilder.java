// Stand-in of the host (mezz.jei.api.gui.builder): generated skeleton.
package mezz.jei.api.gui.builder;

import net.minecraft.world.level.ItemLike;

public interface IRecipeSlotBuilder {
    default IRecipeSlotBuilder add(ItemLike a0) { return null; }
    default <R__> R__ addItemStacks(java.util.List a0) { return null; }
    default IRecipeSlotBuilder setOutputSlotBackground() { return null; }
    default IRecipeSlotBuilder setStandardSlotBackground() { return null; }
}
