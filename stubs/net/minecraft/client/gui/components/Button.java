// Stand-in of the host (net.minecraft.client.gui.components): generated skeleton.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    public static Button.CreateNarration DEFAULT_NARRATION;
    public Button() {}
    public Button(int a0, int a1, int a2, int a3, Component a4, Button.OnPress a5, Button.CreateNarration a6) {}
    public static Button.Builder builder(Component a0, Button.OnPress a1) { return null; }
    public void onPress() {}
    public <R__> R__ extractDefaultLabel(Object a0) { return null; }
    public <R__> R__ setFGColor(int a0) { return null; }
    protected void extractContents(GuiGraphicsExtractor a0, int a1, int a2, float a3) {}
    public static class Builder {
        public Builder() {}
        public Button.Builder bounds(int a0, int a1, int a2, int a3) { return null; }
        public Button build() { return null; }
    }
    public interface CreateNarration {
        net.minecraft.network.chat.MutableComponent createNarrationMessage(java.util.function.Supplier<net.minecraft.network.chat.MutableComponent> message);
    }
    public interface OnPress {
        void onPress(Button button);
    }
}
