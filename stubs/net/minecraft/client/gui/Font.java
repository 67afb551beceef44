// Stand-in of the host (net.minecraft.client.gui): a plain font that measures every character six pixels wide.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /**
     * Every character counts as six pixels here, while the game's font measures each glyph from
     * its font data.
     */
    private static final int CHAR_WIDTH = 6;

    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth / CHAR_WIDTH)));
    }

    /**
     * Wrapped lines carry plain text only here, where the game's split keeps each line's styles.
     */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        String plain = text instanceof Component component ? component.getString() : String.valueOf(text);
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : plain.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                while (word.length() > perLine) {
                    if (!line.isEmpty()) { lines.add(new Line(line.toString())); line.setLength(0); }
                    lines.add(new Line(word.substring(0, perLine)));
                    word = word.substring(perLine);
                }
                if (!line.isEmpty() && line.length() + 1 + word.length() > perLine) {
                    lines.add(new Line(line.toString()));
                    line.setLength(0);
                }
                if (!line.isEmpty()) line.append(' ');
                line.append(word);
            }
            lines.add(new Line(line.toString()));
        }
        return lines;
    }

    // One wrapped line; its toString is its text, which GuiGraphicsExtractor records.
    private record Line(String text) implements FormattedCharSequence {
        @Override public String toString() { return text; }
    }

    public enum DisplayMode {
        NORMAL
    }
}
