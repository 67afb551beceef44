/*
 * Base for container screens whose image, plus a 12-pixel margin, is fitted into the window by a
 * UiViewport. init lets the viewport compute logical bounds, copies them into width and height,
 * and then calls buildGui. Drawing is wrapped in viewport push/pop, and every mouse event goes
 * through the viewport's x/y mapping before vanilla handling, so widgets and slots work in logical
 * coordinates. Subclasses supply drawBackground and may override buildGui and contentClicked.
 */
package de.dallelia.clublights.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** Container screen whose fixed-size content is fitted into the window through a UiViewport. */
public abstract class AdaptiveContainerScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {
	private final UiViewport viewport = new UiViewport();

	protected AdaptiveContainerScreen(T menu, Inventory inv, Component title, int w, int h) { super(menu, inv, title, w, h); }

	@Override
	protected final void init() {
		// The +12 on each side is the margin kept around the container image.
		viewport.fit(width, height, imageWidth + 12, imageHeight + 12);
		// Replacing width and height before super.init makes vanilla layout, such as centering the
		// container, use the viewport's logical size.
		width = viewport.width();
		height = viewport.height();
		buildGui();
	}

	/** Runs after the viewport has set the logical bounds; by default only the vanilla container init. */
	protected void buildGui() { initContainer(); }

	/**
	 * init is final here, so this is the only route to the vanilla container init. Overrides of
	 * buildGui must call it or slots and leftPos are not set up.
	 */
	protected final void initContainer() { super.init(); }

	/**
	 * Lets a drawBackground implementation draw the vanilla background inside the viewport
	 * transform.
	 */
	protected final void baseBackground(GuiGraphicsExtractor g, int x, int y, float partial) { super.extractBackground(g, x, y, partial); }

	protected abstract void drawBackground(GuiGraphicsExtractor g, int x, int y, float partial);

	@Override
	public final void extractBackground(GuiGraphicsExtractor g, int x, int y, float partial) {
		// push and pop must stay paired around each draw. The mouse position is passed already
		// mapped.
		viewport.push(g);
		drawBackground(g, (int) viewport.x(x), (int) viewport.y(y), partial);
		viewport.pop(g);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int x, int y, float partial) {
		viewport.push(g);
		super.extractRenderState(g, (int) viewport.x(x), (int) viewport.y(y), partial);
		viewport.pop(g);
	}

	@Override
	public boolean keyPressed(KeyEvent e) {
		// The viewport gets the key first, and a consumed key never reaches the screen.
		if (viewport.key(e)) return true;
		boolean handled = super.keyPressed(e);
		// After a key changes focus, the focused widget is handed to the viewport's reveal.
		if (getFocused() instanceof AbstractWidget w) viewport.reveal(w);
		return handled;
	}

	private MouseButtonEvent mapped(MouseButtonEvent e) { return new MouseButtonEvent(viewport.x(e.x()), viewport.y(e.y()), e.buttonInfo()); }

	@Override
	public boolean mouseClicked(MouseButtonEvent e, boolean twice) {
		MouseButtonEvent event = mapped(e);
		// contentClicked sees the mapped event first. Returning true skips vanilla slot and widget
		// handling.
		return contentClicked(event) || super.mouseClicked(event, twice);
	}

	protected boolean contentClicked(MouseButtonEvent e) { return false; }

	@Override
	public boolean mouseReleased(MouseButtonEvent e) { return super.mouseReleased(mapped(e)); }

	/**
	 * Drag deltas are distances, so they are divided by the scale instead of being mapped like
	 * positions.
	 */
	@Override public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) { return super.mouseDragged(mapped(e), dx / viewport.scale(), dy / viewport.scale()); }
	@Override public boolean mouseScrolled(double x, double y, double sx, double sy) { return super.mouseScrolled(viewport.x(x), viewport.y(y), sx, sy); }
	@Override public void mouseMoved(double x, double y) { super.mouseMoved(viewport.x(x), viewport.y(y)); }
}
