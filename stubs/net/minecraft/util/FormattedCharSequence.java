// Stand-in of the host (net.minecraft.util): generated skeleton.
package net.minecraft.util;

public interface FormattedCharSequence {
}
