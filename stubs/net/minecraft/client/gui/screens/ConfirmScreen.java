// Stand-in of the host (net.minecraft.client.gui.screens): generated skeleton.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;
import net.minecraft.network.chat.Component;

public class ConfirmScreen extends Screen {
    public ConfirmScreen() {}
    public ConfirmScreen(Consumer<Boolean> a0, Component a1, Component a2) {}
}
