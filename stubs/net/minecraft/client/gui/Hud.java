// Stand-in of the host (net.minecraft.client.gui): generated skeleton.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Hud {
    public Hud() {}
    public void setOverlayMessage(Component a0, boolean a1) {}
}
