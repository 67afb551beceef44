// Stand-in of the host (net.minecraft.network.chat): generated skeleton.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    public MutableComponent() {}
    public MutableComponent append(Component a0) { return null; }
    public MutableComponent withStyle(ChatFormatting a0) { return null; }
}
