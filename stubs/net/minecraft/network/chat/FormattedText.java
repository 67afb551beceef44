// Stand-in of the host (net.minecraft.network.chat): a piece of text that can give its plain string.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
