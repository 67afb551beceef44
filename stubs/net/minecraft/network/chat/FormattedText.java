// Stand-in of the host (net.minecraft.network.chat): generated skeleton.
package net.minecraft.network.chat;

public interface FormattedText {
}
