// Stand-in of the host (net.minecraft.client.gui.components): a slider holding a value from 0 to 1.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public abstract class AbstractSliderButton extends AbstractWidget {
    public double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void applyValue();

    protected abstract void updateMessage();

    private void setValue(double next) {
        double old = value;
        value = Math.clamp(next, 0, 1);
        if (old != value) applyValue();
        updateMessage();
    }

    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (getX() + 4)) / (getWidth() - 8));
    }

    @Override
    protected void onClick(MouseButtonEvent event, boolean doubleClick) { setValueFromMouse(event.x()); }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (!active) return false;
        setValueFromMouse(event.x());
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!active || event.key() != GLFW.GLFW_KEY_LEFT && event.key() != GLFW.GLFW_KEY_RIGHT) return false;
        setValue(value + (event.key() == GLFW.GLFW_KEY_LEFT ? -1.0 : 1.0) / (getWidth() - 8));
        return true;
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Draws only a flat gray box and the label here, where the game draws the slider's sprite
        // and a handle placed at the value.
        graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0xFF404040);
        graphics.text(Minecraft.getInstance().font, getMessage(), getX() + 4, getY() + (getHeight() - 8) / 2, 0xFFFFFFFF);
    }
}
