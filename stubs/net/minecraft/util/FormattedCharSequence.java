// Stand-in of the host (net.minecraft.util): text laid out for drawing; here it keeps its plain text.
package net.minecraft.util;

public interface FormattedCharSequence {
    String text();

    static FormattedCharSequence forward(String text) {
        return () -> text;
    }
}
