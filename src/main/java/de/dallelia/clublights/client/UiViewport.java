/*
 * Scales and scrolls a GUI so that a layout with a minimum size fits a smaller window and can be
 * zoomed. fit computes a shrink factor and a logical size, push and pop wrap drawing in a scaled
 * and translated pose, and x and y map screen coordinates back to logical ones for input. zoom is
 * static, so every instance shares it. When zoomed, keys and reveal move the offsets, and clamp
 * keeps them inside the logical area.
 */
package de.dallelia.clublights.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;

import org.lwjgl.glfw.GLFW;

public final class UiViewport {
    private static float zoom = 1f;
    private float fit = 1f, offsetX, offsetY;
    private int actualWidth, actualHeight, logicalWidth, logicalHeight;

    public void fit(int w, int h, int minimumWidth, int minimumHeight) {
        actualWidth = w;
        actualHeight = h;
        // The factor never exceeds 1, so large windows are not enlarged. For a 320×240 window with
        // a 400×200 minimum: min(1, 0.8, 1.2) = 0.8, giving a logical size of 400×300.
        fit = Math.min(1f, Math.min((float)w / minimumWidth, (float)h / minimumHeight));
        logicalWidth = Math.round(w / fit);
        logicalHeight = Math.round(h / fit);
        clamp();
    }

    public int width() { return logicalWidth; }
    public int height() { return logicalHeight; }
    public float scale() { return fit * zoom; }
    public double x(double screen) { return screen / scale() + offsetX; }
    public double y(double screen) { return screen / scale() + offsetY; }

    public void push(GuiGraphicsExtractor g) {
        clamp();
        g.pose().pushMatrix();
        g.pose().scale(scale(), scale());
        g.pose().translate(-offsetX, -offsetY);
    }

    public void pop(GuiGraphicsExtractor g) {
        g.pose().popMatrix();
    }

    private void clamp() {
        // The visible logical width is actualWidth / scale. With fit 0.8 and zoom 1.5, scale is
        // 1.2, a 320-pixel window shows 266.7 units, and offsetX may range from 0 to 133.3 of a
        // 400-unit layout.
        offsetX = Math.clamp(offsetX, 0, Math.max(0, logicalWidth - actualWidth / scale()));
        offsetY = Math.clamp(offsetY, 0, Math.max(0, logicalHeight - actualHeight / scale()));
    }

    public boolean key(KeyEvent e) {
        // F8 cycles zoom through 1 → 1.25 → 1.5 → 1.
        if (e.key() == GLFW.GLFW_KEY_F8) { zoom = zoom == 1f ? 1.25f : zoom == 1.25f ? 1.5f : 1f; clamp(); return true; }
        // At zoom 1 the visible area equals the logical size, so clamp allows no offset and
        // scrolling keys are left to other handlers.
        if (zoom == 1f) return false;
        if (e.key() == GLFW.GLFW_KEY_HOME) { offsetX = offsetY = 0; return true; }
        if (e.key() != GLFW.GLFW_KEY_PAGE_UP && e.key() != GLFW.GLFW_KEY_PAGE_DOWN) return false;
        // Each press scrolls 80 logical units; with Shift held it scrolls horizontally.
        float delta = e.key() == GLFW.GLFW_KEY_PAGE_DOWN ? 80 : -80;
        if (e.hasShiftDown()) offsetX += delta;
        else offsetY += delta;
        clamp();
        return true;
    }

    /**
     * Scrolls as little as needed to bring the widget into view. The right and bottom checks run
     * after the left and top ones, so a widget larger than the view ends up aligned to its far
     * edge.
     */
    public void reveal(AbstractWidget widget) {
        if (zoom == 1f) return;
        if (widget.getX() < offsetX) offsetX = widget.getX();
        if (widget.getX() + widget.getWidth() > offsetX + actualWidth / scale()) offsetX = widget.getX() + widget.getWidth() - actualWidth / scale();
        if (widget.getY() < offsetY) offsetY = widget.getY();
        if (widget.getY() + widget.getHeight() > offsetY + actualHeight / scale()) offsetY = widget.getY() + widget.getHeight() - actualHeight / scale();
        clamp();
    }
}
