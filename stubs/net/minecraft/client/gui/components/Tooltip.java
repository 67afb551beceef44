// Stand-in of the host (net.minecraft.client.gui.components): generated skeleton.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    public Tooltip() {}
    public static Tooltip create(Component a0) { return null; }
}
