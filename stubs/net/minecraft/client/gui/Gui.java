// Stand-in of the host (net.minecraft.client.gui): the client's GUI with the open screen and the HUD.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    // The window is 1280x720 at GUI scale 2.
    private static final int WIDTH = 640;
    private static final int HEIGHT = 360;

    public Hud hud = new Hud();
    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) { this.minecraft = minecraft; }

    public Screen screen() { return screen; }

    public void setScreen(Screen next) {
        Screen old = screen;
        if (old != null && old != next) old.removed();
        screen = next;
        if (next != null) next.init(minecraft, WIDTH, HEIGHT);
    }
}
