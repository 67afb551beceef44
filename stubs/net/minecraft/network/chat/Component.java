// Stand-in of the host (net.minecraft.network.chat): generated skeleton.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    default MutableComponent copy() { return null; }
    static MutableComponent empty() { return null; }
    default String getString() { return null; }
    default FormattedCharSequence getVisualOrderText() { return null; }
    static MutableComponent literal(String a0) { return null; }
    static MutableComponent translatable(String a0) { return null; }
    static MutableComponent translatable(String a0, Object... a1) { return null; }
}
