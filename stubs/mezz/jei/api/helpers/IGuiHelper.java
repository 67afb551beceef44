// Stand-in of the host (mezz.jei.api.helpers): generated skeleton.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;

public interface IGuiHelper {
    default IDrawable createAnimatedRecipeArrow(int a0) { return null; }
    default IDrawable createDrawableItemLike(Object a0) { return null; }
}
