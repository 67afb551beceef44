// Stand-in of the host (net.minecraft.client.gui): generated skeleton.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public Font() {}
    public String plainSubstrByWidth(String a0, int a1) { return null; }
    public java.util.List<FormattedCharSequence> split(FormattedText a0, int a1) { return null; }
    public static class DisplayMode {
        public static Object NORMAL;
        public DisplayMode() {}
    }
}
