// Stand-in of the host (net.minecraft.client.gui.components): generated skeleton.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    public EditBox() {}
    public EditBox(Font a0, int a1, int a2, int a3, int a4, Component a5) {}
    public String getValue() { return null; }
    public <R__> R__ keyPressed(KeyEvent a0) { return null; }
    public <R__> R__ setHint(Component a0) { return null; }
    public void setMaxLength(int a0) {}
    public void setResponder(Consumer<String> a0) {}
    public void setValue(String a0) {}
}
