// Stand-in of the host (mezz.jei.api.gui.drawable): generated skeleton.
package mezz.jei.api.gui.drawable;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public interface IDrawable {
    default <R__> R__ draw(GuiGraphicsExtractor a0, int a1, int a2) { return null; }
}
