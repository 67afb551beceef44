package de.dallelia.clublights.client;

import de.dallelia.clublights.DiscStorageMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Disc case (32 compartments in four rows of eight) and wall shelf (ten in two rows of five),
 * drawn where the menu lays out its slots, above the player inventory.
 */
public final class DiscStorageScreen extends AdaptiveContainerScreen<DiscStorageMenu> {
    public DiscStorageScreen(DiscStorageMenu menu, Inventory inventory, Component title) {
        // The hotbar sits 58 below the inventory rows; 24 more close the panel, as in the
        // generator: 196 high for the case, 160 for the shelf.
        super(menu, inventory, title, 176, menu.inventoryY() + 82);
        inventoryLabelY = menu.inventoryY() - 12;
    }

    @Override
    protected void drawBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        baseBackground(g, mouseX, mouseY, delta);
        int x = leftPos, y = topPos;
        g.fill(x, y, x + imageWidth, y + imageHeight, 0xFF202B38);
        g.fill(x + 5, y + 5, x + 171, y + 19, 0xFF314455);
        // Storage slots where the menu put them, with a darker tray behind each row.
        for (int slot = 0; slot < menu.size; slot++) {
            var s = menu.slots.get(slot);
            slot(g, x + s.x, y + s.y);
        }
        int inventory = menu.inventoryY();
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) slot(g, x + 8 + col * 18, y + inventory + row * 18);
        for (int col = 0; col < 9; col++) {
            // The open case's own hotbar slot is locked; it is shown dimmed.
            boolean locked = menu.ownerSlot == col;
            slot(g, x + 8 + col * 18, y + inventory + 58);
            if (locked) g.fill(x + 8 + col * 18, y + inventory + 58, x + 24 + col * 18, y + inventory + 74, 0x99101820);
        }
    }

    private void slot(GuiGraphicsExtractor g, int x, int y) {
        g.fill(x - 1, y - 1, x + 17, y + 17, 0xFF10161D);
        g.fill(x, y, x + 16, y + 16, 0xFF46515F);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // Relative to the panel origin, like the slot coordinates.
        if (menu.size == 32) g.text(font, UiText.t("Plattenkoffer"), 8, 8, 0xFFFFFFFF, false);
        else g.text(font, title, 8, 8, 0xFFFFFFFF, false);
        int filled = 0;
        for (int slot = 0; slot < menu.size; slot++) if (menu.slots.get(slot).hasItem()) filled++;
        g.text(font, filled + " / " + menu.size, 134, 8, 0xFF71DED6, false);
        g.text(font, UiText.t("Inventar"), 8, inventoryLabelY, 0xFFDDDDDD, false);
    }
}
