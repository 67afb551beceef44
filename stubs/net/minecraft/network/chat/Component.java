// Stand-in of the host (net.minecraft.network.chat): a chat text, literal or translated, with appended parts.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText, Message {
    @Override
    String getString();

    MutableComponent copy();

    /**
     * Every style is dropped here because only the plain string is wrapped. The game builds the
     * sequence from each part's style.
     */
    default FormattedCharSequence getVisualOrderText() {
        return FormattedCharSequence.forward(getString());
    }

    static MutableComponent empty() {
        return new MutableComponent("", null, new Object[0]);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}
