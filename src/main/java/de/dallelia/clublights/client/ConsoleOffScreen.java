/*
 * Shows a centred panel with the not-ready message and checks the desk on every tick, replacing
 * itself with a DeskScreen once desk.ready() holds; the game keeps running underneath.
 */
package de.dallelia.clublights.client;

import de.dallelia.clublights.DeskEntity;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Hinweis, solange der Desk nicht bereit ist; wechselt dann zum DeskScreen. */
public final class ConsoleOffScreen extends Screen {
    private final DeskEntity desk;

    public ConsoleOffScreen(DeskEntity d) {
        super(Component.translatable("console.clublights.not_ready"));
        this.desk = d;
    }

    @Override
    public void tick() {
        if (desk.ready()) minecraft.gui.setScreen(new DeskScreen(desk));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int x, int y,
                                   float delta) {
        // The panel spans 360 by 50 around the centre; the text starts 12 in from its left edge
        // and wraps at 336, leaving the same margin on the right.
        g.fill(width / 2 - 180, height / 2 - 25, width / 2 + 180,
                height / 2 + 25, 0xF018202C);
        g.textWithWordWrap(font, title, width / 2 - 168, height / 2 - 10,
                336, 0xFFD7E7ED);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
