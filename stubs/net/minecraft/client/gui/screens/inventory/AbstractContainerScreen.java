// Stand-in of the host (net.minecraft.client.gui.screens.inventory): generated skeleton.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    public int imageHeight;
    public int imageWidth;
    public int inventoryLabelX;
    public int inventoryLabelY;
    public int leftPos;
    public T menu;
    public int titleLabelY;
    public int topPos;
    public AbstractContainerScreen() {}
    public AbstractContainerScreen(AbstractContainerMenu a0, Inventory a1, Component a2, int a3, int a4) {}
    protected void containerTick() {}
    public void extractBackground(GuiGraphicsExtractor a0, int a1, int a2, float a3) {}
    public void extractRenderState(GuiGraphicsExtractor a0, int a1, int a2, float a3) {}
    public <R__> R__ getFocused() { return null; }
    protected void init() {}
    public boolean keyPressed(KeyEvent a0) { return false; }
    public boolean mouseClicked(MouseButtonEvent a0, boolean a1) { return false; }
    public boolean mouseDragged(MouseButtonEvent a0, double a1, double a2) { return false; }
    public void mouseMoved(double a0, double a1) {}
    public boolean mouseReleased(MouseButtonEvent a0) { return false; }
    public boolean mouseScrolled(double a0, double a1, double a2, double a3) { return false; }
    protected void extractLabels(GuiGraphicsExtractor a0, int a1, int a2) {}
}
