/*
 * Plain-screen counterpart of AdaptiveContainerScreen, fitted to a minimum logical size with no
 * margin. init sizes the viewport and then calls buildGui. extractRenderState is final and calls
 * drawGui inside viewport push/pop, so subclasses draw their panel there and call renderWidgets
 * themselves. Mouse positions go through the viewport mapping, and key handling is the same as in
 * the container version.
 */
package de.dallelia.clublights.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Screen fitted to a minimum logical size through a UiViewport. */
public abstract class AdaptiveScreen extends Screen {
	private final int minimumWidth, minimumHeight;
	private final UiViewport viewport = new UiViewport();

	protected AdaptiveScreen(Component title, int w, int h) { super(title); minimumWidth = w; minimumHeight = h; }

	@Override
	protected final void init() {
		// The minimum size is passed unchanged, with no margin added.
		viewport.fit(width, height, minimumWidth, minimumHeight);
		width = viewport.width();
		height = viewport.height();
		buildGui();
	}

	protected abstract void buildGui();
	protected abstract void drawGui(GuiGraphicsExtractor g, int x, int y, float partial);
	/**
	 * extractRenderState is final, so drawGui has to call this or no widgets are drawn.
	 */
	protected final void renderWidgets(GuiGraphicsExtractor g, int x, int y, float partial) { super.extractRenderState(g, x, y, partial); }

	@Override
	public final void extractRenderState(GuiGraphicsExtractor g, int x, int y, float partial) {
		viewport.push(g);
		drawGui(g, (int) viewport.x(x), (int) viewport.y(y), partial);
		viewport.pop(g);
	}

	@Override
	public boolean keyPressed(KeyEvent e) {
		if (viewport.key(e)) return true;
		boolean handled = super.keyPressed(e);
		if (getFocused() instanceof AbstractWidget w) viewport.reveal(w);
		return handled;
	}

	private MouseButtonEvent mapped(MouseButtonEvent e) { return new MouseButtonEvent(viewport.x(e.x()), viewport.y(e.y()), e.buttonInfo()); }

	@Override public boolean mouseClicked(MouseButtonEvent e, boolean twice) { return super.mouseClicked(mapped(e), twice); }
	@Override public boolean mouseReleased(MouseButtonEvent e) { return super.mouseReleased(mapped(e)); }
	/**
	 * Deltas are scaled, not mapped, because they are distances.
	 */
	@Override public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) { return super.mouseDragged(mapped(e), dx / viewport.scale(), dy / viewport.scale()); }
	@Override public boolean mouseScrolled(double x, double y, double sx, double sy) { return super.mouseScrolled(viewport.x(x), viewport.y(y), sx, sy); }
	@Override public void mouseMoved(double x, double y) { super.mouseMoved(viewport.x(x), viewport.y(y)); }
}
