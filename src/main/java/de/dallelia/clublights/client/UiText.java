/*
 * Converts text strings to plain strings through ClubText.component; Component and
 * FormattedCharSequence values pass through unchanged.
 */
package de.dallelia.clublights.client;

import de.dallelia.clublights.ClubText;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class UiText {
    public static String t(String text) { return ClubText.component(text).getString(); }
    public static Component t(Component text) { return text; }
    public static FormattedCharSequence t(FormattedCharSequence text) { return text; }
}
