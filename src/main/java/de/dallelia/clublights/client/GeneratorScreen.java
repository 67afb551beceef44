/*
 * A container screen for a coal generator, drawn entirely from filled rectangles without textures.
 * It draws a fuel slot, the player inventory grid and two bars. One bar shows stored energy
 * against a capacity of 1,000,000 FE. The other shows how much of the current fuel item is left to
 * burn. All values are read from the menu each frame. The labels add the energy figure and a
 * one-word status chosen from the menu's on flag, energy and burn time.
 */
package de.dallelia.clublights.client;

import de.dallelia.clublights.GeneratorMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class GeneratorScreen extends AdaptiveContainerScreen<GeneratorMenu> {
    public GeneratorScreen(GeneratorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 176, 188);
        // Moves the "Inventar" caption down to sit just above the inventory grid, which starts at
        // 106.
        inventoryLabelY = 94;
    }

    @Override
    protected void drawBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        baseBackground(g, mouseX, mouseY, delta);
        int x = leftPos, y = topPos;
        // Coordinates here add `leftPos` and `topPos`. The label method below draws relative to
        // the panel origin instead.
        g.fill(x, y, x + 176, y + 188, 0xFF202B38);
        g.fill(x + 5, y + 5, x + 171, y + 23, 0xFF314455);
        slot(g, x + 26, y + 45);
        // Three rows of nine slots, each 18 pixels apart, for the main inventory. The hotbar below
        // starts at 164, leaving a 4-pixel gap after the last row at 142–160.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) slot(g, x + 8 + col * 18, y + 106 + row * 18);
        for (int col = 0; col < 9; col++) slot(g, x + 8 + col * 18, y + 164);
        g.fill(x + 62, y + 43, x + 164, y + 56, 0xFF111820);
        // The inner bar is 100 pixels wide, so energy is scaled to per-mille-of-capacity/10. For
        // example, 250,000 FE gives 25 pixels. The clamp keeps the fill within the frame.
        g.fill(x + 63, y + 44, x + 63 + Math.clamp(menu.energy() * 100 / 1_000_000, 0, 100),
                y + 55, 0xFF4DCBC2);
        g.fill(x + 25, y + 68, x + 45, y + 73, 0xFF111820);
        // The burn bar is 20 pixels wide, and shows remaining ticks as a share of the fuel's
        // total. For example, 800 of 1600 ticks fills 10 pixels.
        g.fill(x + 25, y + 68, x + 25 + menu.burnTicks() * 20 / menu.burnTotal(), y + 73,
                0xFFFFA24D);
    }

    /**
     * Draws a dark 18×18 border with a 16×16 slot face inset by one pixel.
     */
    private void slot(GuiGraphicsExtractor g, int x, int y) {
        g.fill(x - 1, y - 1, x + 17, y + 17, 0xFF10161D);
        g.fill(x, y, x + 16, y + 16, 0xFF46515F);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        g.text(font, UiText.t("CLUBLIGHTS / GENERATOR"), 8, 10, 0xFFFFFFFF, false);
        g.text(font, UiText.t("Kohle"), 20, 31, 0xFFDDDDDD, false);
        g.text(font, UiText.t(menu.energy() + " FE"), 62, 61, 0xFF71DED6, false);
        g.text(font, UiText.t("Kapazitaet: 1.000.000 FE"), 8, 81, 0xFFB8C4CE, false);
        g.text(font, UiText.t("Inventar"), 8, 94, 0xFFDDDDDD, false);
        // The status is chosen in priority order. "Aus" shows when the generator is switched off,
        // "Speicher voll" once energy reaches capacity, the production rate while fuel is burning,
        // and otherwise "Kein Brennstoff".
        g.text(
                font,
                UiText.t(
                        !menu.on()
                                ? "Aus"
                                : menu.energy() >= 1_000_000
                                        ? "Speicher voll"
                                        : menu.burnTicks() > 0 ? "500 FE / Tick" : "Kein Brennstoff"),
                62,
                29,
                0xFFFFC978,
                false);
    }
}
