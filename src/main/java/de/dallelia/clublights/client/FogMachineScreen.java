/*
 * Shows a fog machine's temperature, fluid level and status from menu values, and lets the player
 * patch a DMX universe and address. The patch button checks both edit boxes and packs them into
 * one inventory button id for the server. containerTick fills the boxes from the menu once, after
 * a non-zero address has been synced. drawBackground paints slot frames and two bars in screen
 * coordinates, and extractLabels writes the text relative to the image.
 */
package de.dallelia.clublights.client;

import de.dallelia.clublights.Dmx;
import de.dallelia.clublights.FogFluids;
import de.dallelia.clublights.FogMachineMenu;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Fog machine GUI with representative container slots, fluid
 * tank and editable DMX patch.
 */
public final class FogMachineScreen extends AdaptiveContainerScreen<FogMachineMenu> {
	private EditBox universe;
	private EditBox address;
	/**
	 * False until the boxes have been filled from the menu; buildGui resets it, so a rebuilt
	 * screen fills them again.
	 */
	private boolean initialized;
	/**
	 * Message shown below the patch row; it is cleared after a patch that passes the checks.
	 */
	private String error = "";

	public FogMachineScreen(FogMachineMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title, 218, 280);
		this.inventoryLabelY = 186;
	}

	@Override
	protected void buildGui() {
		super.buildGui();
		universe = addRenderableWidget(new EditBox(font, leftPos + 8, topPos + 149, 66, 18,
				Component.translatable("gui.clublights.universe")));
		// Five digits are enough for universe 32768, and three for a DMX address.
		universe.setMaxLength(5);
		address = addRenderableWidget(new EditBox(font, leftPos + 82, topPos + 149, 50, 18,
				Component.translatable("gui.clublights.dmx_address")));
		address.setMaxLength(3);
		addRenderableWidget(Button.builder(Component.translatable("gui.clublights.patch"), button -> {
			try {
				// Empty or non-numeric input throws here and ends up in the same catch as an
				// out-of-range value.
				int u = Integer.parseInt(universe.getValue()), a = Integer.parseInt(address.getValue());
				// Accepts universe 1–32768 and address 1–Dmx.SIZE.
				if (u < 1 || u > 32768 || a < 1 || a > Dmx.SIZE)
					throw new IllegalArgumentException();
				// Packs both numbers zero-based, so universe 2, address 1 becomes button id
				// Dmx.SIZE.
				minecraft.gameMode.handleInventoryButtonClick(menu.containerId, (u - 1) * Dmx.SIZE + a - 1);
				error = "";
			} catch (Exception ex) {
				error = Component.translatable("gui.clublights.patch_invalid").getString();
			}
		}).bounds(leftPos + 140, topPos + 148, 70, 20).build());
		initialized = false;
	}

	@Override
	public void containerTick() {
		super.containerTick();
		// Value 6 is the universe counted from zero and is shown plus one; filling only once keeps
		// later typing from being overwritten each tick.
		if (!initialized && menu.value(7) > 0) {
			universe.setValue("" + (menu.value(6) + 1));
			address.setValue("" + menu.value(7));
			initialized = true;
		}
	}

	private void slot(GuiGraphicsExtractor graphics, int x, int y) {
		graphics.fill(x - 1, y - 1, x + 17, y + 17, 0xFF10161D);
		graphics.fill(x, y, x + 16, y + 16, 0xFF46515F);
	}

	@Override
	protected void drawBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		baseBackground(graphics, mouseX, mouseY, partialTick);
		int x = leftPos, y = topPos;
		// Fills use screen coordinates, so every offset adds leftPos and topPos.
		graphics.fill(x, y, x + 218, y + 280, 0xFF202B38);
		graphics.fill(x + 5, y + 5, x + 213, y + 23, 0xFF314455);
		slot(graphics, x + 26, y + 51);
		slot(graphics, x + 152, y + 51);
		for (int r = 0; r < 3; r++)
			for (int c = 0; c < 9; c++)
				slot(graphics, x + 8 + c * 18, y + 198 + r * 18);
		for (int c = 0; c < 9; c++)
			slot(graphics, x + 8 + c * 18, y + 256);
		graphics.fill(x + 62, y + 50, x + 138, y + 62, 0xFF101820);
		// 74 px at value 10000, so 5000 draws 37 px; this width is not clamped.
		graphics.fill(x + 63, y + 51, x + 63 + menu.value(1) * 74 / 10000, y + 61, 0xFF58CBAF);
		graphics.fill(x + 8, y + 93, x + 210, y + 104, 0xFF101820);
		// 200 px at value 2000, clamped to 0–200; value 1000 draws 100 px.
		graphics.fill(x + 9, y + 94, x + 9 + Math.clamp(menu.value(0) * 200 / 2000, 0, 200), y + 103, 0xFFF69542);
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		graphics.text(font, Component.translatable("gui.clublights.fog_title"), 8, 10, 0xffFFFFFF, false);
		graphics.text(font, Component.translatable("gui.clublights.fill"), 8, 32, 0xFFDDDDDD, false);
		graphics.text(font, Component.translatable("gui.clublights.drain"), 144, 32, 0xFFDDDDDD, false);
		graphics.text(font, Component.literal(FogFluids.volume(menu.value(1))), 62, 72, 0xFF71DED6, false);
		graphics.text(font, Component.translatable("fluid_type.clublights.fog_"
				+ FogFluids.NAMES[Math.clamp(menu.value(5), 0, 2)]), 62, 33, 0xFFDDDDDD, false);
		graphics.text(font, Component.literal(String.format(Locale.ROOT, "%.1f °C", menu.value(0) / 10.0)), 8, 74,
				0xFFFFC978, false);
		// The status translation key is chosen by value 2.
		graphics.text(font, Component.translatable("gui.clublights.fog_status_" + menu.value(2)), 8, 109, 0xffFFFFFF,
				false);
		graphics.text(font, Component.translatable(menu.value(4) == 1
				? "gui.clublights.realistic"
				: "gui.clublights.unrealistic"), 8, 123, 0xFFB8C4CE, false);
		graphics.text(font, Component.translatable("gui.clublights.universe"), 8, 138, 0xFFDDDDDD, false);
		graphics.text(font, Component.translatable("gui.clublights.dmx_address"), 82, 138, 0xFFDDDDDD, false);
		// The error text is cut to 200 px so it stays inside the 218 px image.
		graphics.text(font, Component.literal(font.plainSubstrByWidth(error, 200)), 8, 174, 0xFFFF8866, false);
		graphics.text(font, Component.translatable("container.inventory"), 8, 186, 0xFFDDDDDD, false);
	}
}
