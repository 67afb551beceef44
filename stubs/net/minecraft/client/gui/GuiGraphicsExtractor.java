// Stand-in of the host (net.minecraft.client.gui): generated skeleton.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    public GuiGraphicsExtractor() {}
    public java.util.List<String> drawnText() { return null; }
    public void fill(int a0, int a1, int a2, int a3, int a4) {}
    public org.joml.Matrix3x2fStack pose() { return null; }
    public <R__> R__ setTooltipForNextFrame(Font a0, java.util.List a1, java.util.Optional a2, ItemStack a3, int a4, int a5) { return null; }
    public void text(Font a0, String a1, int a2, int a3, int a4) {}
    public void text(Font a0, String a1, int a2, int a3, int a4, boolean a5) {}
    public void text(Font a0, Component a1, int a2, int a3, int a4) {}
    public void text(Font a0, Component a1, int a2, int a3, int a4, boolean a5) {}
    public void text(Font a0, FormattedCharSequence a1, int a2, int a3, int a4) {}
    public void text(Font a0, FormattedCharSequence a1, int a2, int a3, int a4, boolean a5) {}
    public <R__> R__ textRendererForWidget(Button a0, Object a1) { return null; }
    public <R__> R__ textWithWordWrap(Font a0, Component a1, int a2, int a3, int a4, int a5) { return null; }
    public static class HoveredTextEffects {
        public static Object NONE;
        public HoveredTextEffects() {}
    }
}
