// Stand-in of the host (net.minecraft.client.input): generated skeleton.
package net.minecraft.client.input;

public class MouseButtonEvent {
    public MouseButtonEvent() {}
    public MouseButtonEvent(Object a0, Object a1, Object a2) {}
    public int button() { return 0; }
    public <R__> R__ buttonInfo() { return null; }
    public double x() { return 0d; }
    public double y() { return 0d; }
}
