/*
 * A button drawn as a flat dark key, lighter while hovered or focused. The supplied state is read
 * on every draw, so the bar at its bottom follows the state without the widget being rebuilt.
 * Pressing it runs the given action.
 */
package de.dallelia.clublights.client;

import de.dallelia.clublights.ClubText;

import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;

/** Compact key with a green/red state bar along its bottom edge. */
final class StateKey extends Button {
    private final BooleanSupplier state;

    /**
     * Height is fixed at 20, which the drawing code below assumes.
     */
    StateKey(String label, int x, int y, int w, BooleanSupplier state, Runnable action) {
        super(x, y, w, 20, ClubText.component(label), b -> action.run(), DEFAULT_NARRATION);
        this.state = state;
    }

    protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float partial) {
        int led = state.getAsBoolean() ? 0xFF43D969 : 0xFFEC5555;
        g.fill(getX(), getY(), getX() + getWidth(), getY() + 20, isHoveredOrFocused() ? 0xFF454B56 : 0xFF2A303A);
        // The state strip covers the bottom two pixel rows, drawn over the background fill.
        g.fill(getX(), getY() + 18, getX() + getWidth(), getY() + 20, led);
        // The label colour is set on every draw, just before the label is drawn.
        setFGColor(0xFFE5EAF0);
        extractDefaultLabel(g.textRendererForWidget(this, GuiGraphicsExtractor.HoveredTextEffects.NONE));
    }
}
