// Stand-in of the host (net.minecraft.client.gui): generated skeleton.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public Hud hud;
    public Gui() {}
    public void setScreen(Screen a0) {}
}
