// Stand-in of the host (net.minecraft.client.gui): the in-game overlay; it keeps the current overlay message.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Hud {
    private Component overlayMessage;

    public void setOverlayMessage(Component message, boolean animate) { overlayMessage = message; }

    public Component overlayMessage() { return overlayMessage; }
}
