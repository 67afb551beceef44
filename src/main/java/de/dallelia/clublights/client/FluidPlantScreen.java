/*
 * Draws a five-column control screen for a fluid plant menu, taking every number from the menu's
 * synced values, tanks and energy. buildGui places five on/off switches and two rows of three
 * variant buttons, and each click goes through send as a numbered inventory button click: 0–4 for
 * the switches, 10–12 and 20–22 for the variants. containerTick refreshes the switch captions and
 * which buttons are enabled on every tick. drawBackground paints panels, slot frames and progress
 * bars in screen coordinates, and extractLabels then draws text over them in image-relative
 * coordinates. The constructor moves the vanilla title and inventory labels off-screen, so only
 * this screen's own labels appear.
 */
package de.dallelia.clublights.client;

import de.dallelia.clublights.FluidPlantEntity;
import de.dallelia.clublights.FluidPlantMenu;
import de.dallelia.clublights.FogFluids;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Fluid plant UI with five station columns, station switches and fog variant selectors. */
public final class FluidPlantScreen extends AdaptiveContainerScreen<FluidPlantMenu> {
	/**
	 * Kept so containerTick can relabel them; the index is both the station number and the button
	 * id sent on click.
	 */
	private final StateKey[] switches = new StateKey[5];
	/**
	 * Index i sends action 10 + i; containerTick toggles whether each one is active.
	 */
	private final Button[] variants = new Button[3];
	/**
	 * Index i sends action 20 + i; these are also disabled as a group while value 37 is non-zero.
	 */
	private final Button[] fillVariants = new Button[3];

	public FluidPlantScreen(FluidPlantMenu menu, Inventory inventory, Component title) {
		// 910 by 430 is the image size, and every x/y offset in this class is measured inside it.
		super(menu, inventory, title, 910, 430);
		// -1000 pushes the built-in labels far outside the image, because extractLabels draws its
		// own title and inventory caption.
		this.inventoryLabelY = -1000;
		this.titleLabelY = -1000;
	}

	/**
	 * Prefixes the key, so "switch2" becomes "clublights.plant.switch2".
	 */
	private Component t(String key) {
		return Component.translatable("clublights.plant." + key);
	}
	@Override
	protected void buildGui() {
		this.initContainer();
		for (int i = 0; i < 5; i++) {
			// The lambdas need an effectively final copy of the loop index.
			final int station = i;
			// Columns are 178 px apart, matching the panels drawn at 12 + i * 178; each switch
			// starts 8 px inside its panel and is 158 wide, so station 2 sits at leftPos + 376.
			this.switches[i] = addRenderableWidget(new StateKey(t("switch" + i).getString(), this.leftPos + 20 + i * 178,
					this.topPos + 50, 158, () -> menu.on(station), () -> this.send(station)));
		}
		for (int i = 0; i < 3; i++) {
			final int mode = i;
			// Three 51 px buttons spaced 53 apart in the fourth column; the labels read
			// FogFluids.NAMES[0..2], so that array needs at least three entries.
			this.variants[i] = addRenderableWidget(Button
					.builder(Component.translatable("fluid_type.clublights.fog_" + FogFluids.NAMES[i]),
							button -> this.send(10 + mode))
					.bounds(this.leftPos + 551 + i * 53, this.topPos + 82, 51, 20).build());
			// Same layout in the fifth column, starting at x 729.
			this.fillVariants[i] = addRenderableWidget(Button
					.builder(Component.translatable("fluid_type.clublights.fog_" + FogFluids.NAMES[i]),
							button -> this.send(20 + mode))
					.bounds(this.leftPos + 729 + i * 53, this.topPos + 82, 51, 20).build());
		}
	}

	/**
	 * The action number is the button id the server-side menu receives; nothing is sent while
	 * gameMode is null.
	 */
	private void send(int action) {
		if (this.minecraft.gameMode != null)
			this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, action);
	}

	@Override
	protected void containerTick() {
		// Rebuilt every tick so the caption follows server state, e.g. "<switch0> · <on>".
		for (int i = 0; i < 5; i++)
			this.switches[i].setMessage(Component
					.literal(t("switch" + i).getString() + " · " + t(menu.on(i) ? "on" : "off").getString()));
		for (int i = 0; i < 3; i++) {
			// The button whose index equals value 18 is greyed out; value 18 = 1 disables only the
			// middle one.
			this.variants[i].active = menu.value(18) != i;
			this.fillVariants[i].active = menu.value(22) != i
					&& menu.value(37) == 0;
		}
	}

	/**
	 * Three nested fills: a 2 px dark edge, a 1 px lighter ring and a 16×16 inner square, all
	 * placed relative to the slot's top-left corner.
	 */
	private void box(GuiGraphicsExtractor graphics, int x, int y) {
		graphics.fill(this.leftPos + x - 2, this.topPos + y - 2, this.leftPos + x + 18, this.topPos + y + 18,
				0xFF101921);
		graphics.fill(this.leftPos + x - 1, this.topPos + y - 1, this.leftPos + x + 17, this.topPos + y + 17,
				0xFF677582);
		graphics.fill(this.leftPos + x, this.topPos + y, this.leftPos + x + 16, this.topPos + y + 16, 0xFF293542);
	}

	/**
	 * Draws a 9 px high track, then an inner fill inset by 1 px whose width is (w - 2) times the
	 * clamped progress; w = 144 and progress 0.5 give 71 px, and values below 0 or above 1 show as
	 * empty or full.
	 */
	private void bar(GuiGraphicsExtractor graphics, int x, int y, int w, double progress, int color) {
		graphics.fill(this.leftPos + x, this.topPos + y, this.leftPos + x + w, this.topPos + y + 9, 0xFF0E1822);
		graphics.fill(this.leftPos + x + 1, this.topPos + y + 1,
				this.leftPos + x + 1 + (int) ((w - 2) * Math.clamp(progress, 0, 1)), this.topPos + y + 8, color);
	}

	@Override
	protected void drawBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		this.baseBackground(graphics, mouseX, mouseY, partialTick);
		graphics.fill(this.leftPos, this.topPos, this.leftPos + this.imageWidth, this.topPos + this.imageHeight,
				0xFF111C29);
		graphics.fill(this.leftPos + 8, this.topPos + 8, this.leftPos + 902, this.topPos + 29, 0xFF293D4F);

		// Each column panel is 174 px wide, with a 2 px accent strip along its top edge.
		for (int i = 0; i < 5; i++) {
			final int x = 12 + i * 178;
			graphics.fill(this.leftPos + x, this.topPos + 35, this.leftPos + x + 174, this.topPos + 324, 0xFF1C2A37);
			graphics.fill(this.leftPos + x, this.topPos + 35, this.leftPos + x + 174, this.topPos + 37, 0xFF3C8895);
		}
		// Frames follow the menu's own slot positions, so moving a slot in the menu moves its
		// frame too.
		for (Slot s : this.menu.slots)
			box(graphics, s.x, s.y);

		// Each divisor is the full-scale value, so value 12 = 1000 fills half of this bar.
		bar(graphics, 64, 136, 104, menu.value(12) / 2000.0, 0xFF49D185);
		bar(graphics, 24, 229, 144, menu.tank(0) / 100000.0, 0xFF36ACDF);
		bar(graphics, 24, 286, 144, menu.tank(1) / 100000.0, 0xFF36ACDF);
		bar(graphics, 202, 185, 144, menu.value(15) / 40.0, 0xFFF2AC45);
		bar(graphics, 202, 245, 144, menu.tank(2) / 5000.0, 0xFFF2AC45);
		// Offset by 200 over a span of 1800, so value 200 is empty and 2000 is full; with the
		// tenths label below, that is 20.0 °C to 200.0 °C.
		bar(graphics, 380, 125, 144, (menu.value(13) - 200) / 1800.0, 0xFFF29B45);
		bar(graphics, 380, 186, 144, menu.value(16) / 60.0, 0xFF54D295);
		bar(graphics, 380, 228, 144, menu.tank(10) / 10000.0, 0xFF36ACDF);
		bar(graphics, 380, 266, 144, menu.tank(5) / 10000.0, 0xFFF2AC45);
		bar(graphics, 380, 307, 144, menu.tank(3) / 5000.0, 0xFFEAC569);
		bar(graphics, 558, 145, 144, menu.tank(4) / 50000.0, 0xFF36ACDF);
		bar(graphics, 558, 185, 144, menu.tank(6) / 10000.0, 0xFFEAC569);
		// Tanks 7–9 are stacked 30 px apart, each with its own colour.
		for (int i = 0; i < 3; i++)
			bar(graphics, 558, 225 + i * 30, 144, menu.tank(7 + i) / 50000.0,
					new int[] { 0xFF54D2AF, 0xFF56B9EB, 0xFFBF8AE8 }[i]);
		bar(graphics, 558, 308, 144, menu.value(17) / 40.0, 0xFF54D295);
		// Math.max(1, …) keeps the ratio finite when value 36 is 0.
		bar(graphics, 736, 221, 144,
				(double) menu.value(23) / Math.max(1, menu.value(36)),
				0xFF36ACDF);
		// Full at 40000, the same capacity shown in the energy label.
		bar(graphics, 22, 382, 270, menu.energy() / 40000.0, 0xFF54D295);
	}

	private void text(GuiGraphicsExtractor graphics, Component value, int x, int y, int color) {
		graphics.text(this.font, value, x, y, color, false);
	}

	private void txt(GuiGraphicsExtractor graphics, String key, int x, int y) {
		text(graphics, t(key), x, y, 0xFFDBE6F1);
	}

	/**
	 * Tank amounts are divided by 1000 and capacities are shown in whole litres, so a tank holding
	 * 2500 with capacity 5000 reads "2.50 / 5 L".
	 */
	private void volume(GuiGraphicsExtractor graphics, int tank, int x, int y) {
		text(graphics, Component.literal(String.format(Locale.ROOT, "%.2f / %d L", menu.tank(tank) / 1000.0,
				FluidPlantEntity.CAPACITIES[tank] / 1000)), x, y, 0xFFDBE6F1);
	}

	private void wrap(GuiGraphicsExtractor graphics, String key, int x, int y, int w, int color) {
		int row = 0;
		for (var line : this.font.split(t(key), w)) {
			graphics.text(this.font, UiText.t(line), x, y + row++ * 11, color, false);
		}
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		// Label coordinates here are relative to the image, unlike the fills in drawBackground,
		// which add leftPos and topPos.
		text(graphics, t("title"), 18, 15, 0xFFDFEFF6);
		for (int i = 0; i < 5; i++)
			text(graphics, Component.literal("0" + (i + 1) + "  ").append(t("station" + i)), 20 + i * 178, 37,
					0xFF67D5DF);

		txt(graphics, "filter", 62, 106);
		// Shows a dash while value 20 is 0; otherwise value 12 / 20 as an integer percent, e.g.
		// 1000 gives "50 %", matching the bar's 2000 full scale.
		text(graphics,
				Component.literal(menu.value(20) == 0 ? "—"
						: menu.value(12) / 20 + " %"),
				64, 122, 0xFFDBE6F1);
		wrap(graphics, "filter_rule", 24, 154, 144, 0xFFE6BC65);
		txt(graphics, "water_input", 24, 185);
		txt(graphics, "raw_water", 60, 194);
		volume(graphics, 0, 60, 209);
		txt(graphics, "filtered_water", 24, 258);
		volume(graphics, 1, 24, 273);

		txt(graphics, "pumpkin_input", 202, 141);
		wrap(graphics, "yield", 202, 155, 148, 0xFFE6BC65);
		txt(graphics, "press", 202, 201);
		txt(graphics, "oil", 202, 216);
		volume(graphics, 2, 202, 231);

		txt(graphics, "temperature", 380, 96);
		// Value 13 is in tenths, so 215 reads "21.5 °C".
		text(graphics,
				Component.literal(
						String.format(Locale.ROOT, "%.1f °C", menu.value(13) / 10.0)),
				380, 109, 0xFFE6BC65);
		wrap(graphics, "heater_rule", 380, 141, 144, 0xFFE6BC65);
		txt(graphics, "process", 380, 173);
		txt(graphics, "filtered_water", 380, 201);
		volume(graphics, 10, 380, 215);
		txt(graphics, "oil", 380, 242);
		volume(graphics, 5, 380, 253);
		txt(graphics, "base", 380, 277);
		volume(graphics, 3, 380, 292);

		txt(graphics, "filtered_water", 558, 114);
		volume(graphics, 4, 558, 130);
		txt(graphics, "base", 558, 156);
		volume(graphics, 6, 558, 171);
		for (int i = 0; i < 3; i++) {
			text(graphics, Component.translatable("fluid_type.clublights.fog_" + FogFluids.NAMES[i]), 558, 203 + i * 30,
					0xFF67D5DF);
			volume(graphics, 7 + i, 613, 214 + i * 30);
		}
		txt(graphics, "mix", 558, 296);

		txt(graphics, "input", 736, 109);
		txt(graphics, "output", 828, 109);
		text(graphics, Component.literal("→"), 798, 136, 0xFF67D5DF);
		wrap(graphics, "direct", 736, 173, 142, 0xFFDBE6F1);
		// The translation key is chosen by value 21, e.g. 2 gives "status2", so each possible
		// value needs its own entry.
		wrap(graphics, "status" + menu.value(21), 736, 246, 142, 0xFFE6BC65);

		txt(graphics, "inventory", 369, 327);
		// The 40.000 in the text matches the bar's 40000 divisor.
		text(graphics, Component.literal(menu.energy() + " / 40.000 FE"), 22, 362, 0xFFDBE6F1);
		text(graphics, Component.literal(menu.value(19) + " FE/t"), 22, 400,
				0xFFE6BC65);
		wrap(graphics, "automatic", 558, 346, 300, 0xFF67D5DF);
		// Mouse positions are screen coordinates, so leftPos and topPos are added to test a 29×28
		// area of the first column before showing the tooltip.
		if (mouseX >= this.leftPos + 28 && mouseX < this.leftPos + 57
				&& mouseY >= this.topPos + 188 && mouseY < this.topPos + 216)
			graphics.setTooltipForNextFrame(font, List.of(t("water_cursor")),
					Optional.empty(), ItemStack.EMPTY, mouseX, mouseY);
	}
}
