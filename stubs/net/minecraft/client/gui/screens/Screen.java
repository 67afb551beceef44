// Stand-in of the host (net.minecraft.client.gui.screens): generated skeleton.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class Screen {
    public Font font;
    public int height;
    public Minecraft minecraft;
    public Component title;
    public int width;
    public Screen() {}
    public Screen(Component a0) {}
    public java.util.List<net.minecraft.client.gui.components.AbstractWidget> widgets() { return null; }
    public <T> T addRenderableWidget(T a0) { return null; }
    public void extractRenderState(GuiGraphicsExtractor a0, int a1, int a2, float a3) {}
    public <R__> R__ getFocused() { return null; }
    public boolean keyPressed(KeyEvent a0) { return false; }
    public boolean mouseClicked(MouseButtonEvent a0, boolean a1) { return false; }
    public boolean mouseDragged(MouseButtonEvent a0, double a1, double a2) { return false; }
    public void mouseMoved(double a0, double a1) {}
    public boolean mouseReleased(MouseButtonEvent a0) { return false; }
    public boolean mouseScrolled(double a0, double a1, double a2, double a3) { return false; }
    public void onClose() {}
    public <R__> R__ rebuildWidgets() { return null; }
    public void removed() {}
    protected void tick() {}
    protected void init() {}
    public boolean isPauseScreen() { return false; }
}
