// Stand-in of the host (net.minecraft.client.gui): collects a GUI frame; it draws nothing and records the text drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<String> drawnText = new ArrayList<>();

    public List<String> drawnText() { return drawnText; }

    public Matrix3x2fStack pose() { return pose; }

    /**
     * Does nothing here, where the game fills the rectangle with the color.
     */
    public void fill(int x0, int y0, int x1, int y1, int color) {}

    public void text(Font font, String text, int x, int y, int color) { text(font, text, x, y, color, true); }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text != null) drawnText.add(text);
    }

    public void text(Font font, Component text, int x, int y, int color) { text(font, text, x, y, color, true); }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        if (text != null) text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) { text(font, text, x, y, color, true); }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        if (text != null) text(font, text.toString(), x, y, color, shadow);
    }

    public void textWithWordWrap(Font font, Component text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.split(text, width)) text(font, line, x, y, color, false);
    }

    /**
     * Ignores all its arguments here, where the game shows the tooltip on the next frame.
     */
    public void setTooltipForNextFrame(Font font, List<Component> lines, Optional<?> image, ItemStack stack, int x, int y) {}

    // Widget labels are drawn through this extractor itself.
    public GuiGraphicsExtractor textRendererForWidget(AbstractWidget widget, HoveredTextEffects effects) { return this; }

    public enum HoveredTextEffects {
        NONE
    }
}
