// Stand-in of the host (net.minecraft.client.gui.components): generated skeleton.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class AbstractWidget {
    public boolean active;
    public boolean visible;
    public AbstractWidget() {}
    public int getHeight() { return 0; }
    public Component getMessage() { return null; }
    public int getWidth() { return 0; }
    public int getX() { return 0; }
    public int getY() { return 0; }
    public boolean isFocused() { return false; }
    public boolean isHovered() { return false; }
    public boolean isHoveredOrFocused() { return false; }
    public void setMessage(Component a0) {}
    public void setTooltip(Tooltip a0) {}
    public void setX(int a0) {}
    public void setY(int a0) {}
}
