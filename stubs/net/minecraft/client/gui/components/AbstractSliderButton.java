// Stand-in of the host (net.minecraft.client.gui.components): generated skeleton.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class AbstractSliderButton extends AbstractWidget {
    public double value;
    public AbstractSliderButton() {}
    public AbstractSliderButton(int a0, int a1, int a2, int a3, Component a4, double a5) {}
    protected void applyValue() {}
    public void extractWidgetRenderState(GuiGraphicsExtractor a0, int a1, int a2, float a3) {}
    protected void updateMessage() {}
}
