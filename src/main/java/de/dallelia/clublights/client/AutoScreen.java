/*
 * Edits a desk's automatic show settings and sends them to the server. The constructor parses
 * desk.autoSettings as SoundToLight.Settings JSON to preset the toggles and palette, and buildGui
 * parses it again to fill the numeric fields. save validates the fields, sends an AutoControl
 * packet carrying the revision, and then raises the desk's controlRevision. An empty selection
 * falls back to the fixtures stored in the settings.
 */
package de.dallelia.clublights.client;

import de.dallelia.clublights.AutoControl;
import de.dallelia.clublights.ClubText;
import de.dallelia.clublights.DeskEntity;
import de.dallelia.clublights.MediaLibrary;
import de.dallelia.clublights.Programmer;
import de.dallelia.clublights.SoundToLight;

import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public final class AutoScreen extends AdaptiveScreen {
	private long revision;
	private final DeskEntity desk;
	private final String selection;
	private EditBox channel, intensity, speed;
	private boolean enabled, strobe, fog, co2, fire;
	private int palette, left, top;
	private String status = "";

	public AutoScreen(DeskEntity desk, String selection) {
		super(ClubText.component("CLUBLIGHTS / GEPLANTE SONGSHOW"), 380, 370);
		// The revision is taken from the desk when the screen opens.
		this.desk = desk; revision = desk.controlRevision;
		// Malformed JSON is ignored, leaving the defaults.
		SoundToLight.Settings s = null; try { if (!desk.autoSettings.isEmpty()) s = MediaLibrary.JSON.fromJson(desk.autoSettings, SoundToLight.Settings.class); } catch (RuntimeException ignored) { }
		this.selection = selection.isEmpty() && s != null ? s.fixtures() : selection;
		if (s != null) { enabled = s.enabled(); strobe = s.strobe(); fog = s.fog(); co2 = s.co2(); fire = s.fire(); palette = s.palette(); }
	}

	private Button button(String label, int y, Runnable r) { return addRenderableWidget(Button.builder(ClubText.component(label), b -> r.run()).bounds(left + 8, top + y, 344, 20).build()); }
	/**
	 * The key gets a supplier that reads the field and an action that flips it and sets the status
	 * line.
	 */
	private void toggle(String label, int y, BooleanSupplier state, Runnable action) { addRenderableWidget(new StateKey(label, left + 8, top + y, 344, state, action)); }
	/**
	 * Three characters hold any valid value, up to 512 or 100.
	 */
	private EditBox field(String label, int y, int value) { EditBox f = addRenderableWidget(new EditBox(font, left + 240, top + y, 100, 20, ClubText.component(label))); f.setValue("" + value); f.setMaxLength(3); return f; }

	@Override
	protected void buildGui() {
		left = (width - 360) / 2; top = Math.max(8, (height - 345) / 2);
		// Parsed again on every rebuild, so a resize resets the fields to the stored numbers. The
		// toggles keep their in-memory values because only the constructor sets them.
		SoundToLight.Settings s = null; try { if (!desk.autoSettings.isEmpty()) s = MediaLibrary.JSON.fromJson(desk.autoSettings, SoundToLight.Settings.class); } catch (RuntimeException ignored) { }
		// Defaults are 1, 75 and 40 when no settings are stored.
		channel = field("XLR", 35, s == null ? 1 : s.channel()); intensity = field("Intensitaet", 61, s == null ? 75 : s.intensity()); speed = field("Tempo", 87, s == null ? 40 : s.speed());
		toggle("Music mode", 117, () -> enabled, () -> { enabled = !enabled; status = "Musikmodus: " + enabled; });
		toggle("Strobe", 141, () -> strobe, () -> { strobe = !strobe; status = "Strobe: " + strobe; });
		toggle("Nebel", 165, () -> fog, () -> { fog = !fog; status = "Nebel: " + fog; });
		toggle("CO2", 189, () -> co2, () -> { co2 = !co2; status = "CO2: " + co2; });
		toggle("Feuer", 213, () -> fire, () -> { fire = !fire; status = "Fire: " + fire; });
		// The palette cycles 0, 1, 2, and the index picks the status label.
		button("Farbpalette wechseln", 237, () -> { palette = (palette + 1) % 3; status = "Palette: " + new String[] { "Bunt", "Warm", "Kalt" }[palette]; });
		button("Speichern / Anwenden", 261, this::save);
		button("Zurueck zum Lichtpult", 285, () -> minecraft.gui.setScreen(new DeskScreen(desk)));
	}

	private void save() {
		try {
			// NumberFormatException extends IllegalArgumentException, so non-numeric input is
			// caught below and its message is shown.
			int c = Integer.parseInt(channel.getValue()), i = Integer.parseInt(intensity.getValue()), s = Integer.parseInt(speed.getValue());
			if (c < 1 || c > 512 || i < 1 || i > 100 || s < 1 || s > 100) throw new IllegalArgumentException("XLR 1..512, Intensitaet/Tempo 1..100.");
			// Sends the revision read at open or at the last save.
			Programmer.selection(selection); ClientPacketDistributor.sendToServer(new AutoControl(desk.getBlockPos(), enabled, c, selection, strobe, fog, i, s, palette, revision, co2, fire), new CustomPacketPayload[0]);
			// Raises the desk's counter and remembers the new value for the next save, then clears
			// the status.
			revision = ++desk.controlRevision; status = "";
		} catch (IllegalArgumentException error) { status = error.getMessage(); }
	}

	@Override
	protected void drawGui(GuiGraphicsExtractor g, int x, int y, float partial) {
		g.fill(left, top, left + 360, top + 345, 0xF018202C); g.text(font, UiText.t(title), left + 8, top + 8, 0xFFF1D978); g.text(font, UiText.t(font.plainSubstrByWidth(desk.network + " / " + selection, 340)), left + 8, top + 22, 0xFFAAAAAA);
		g.text(font, UiText.t("XLR-Musikkanal (1..512)"), left + 8, top + 41, -1); g.text(font, UiText.t("Intensitaet (1..100)"), left + 8, top + 67, -1); g.text(font, UiText.t("Bewegungstempo (1..100)"), left + 8, top + 93, -1);
		g.text(font, UiText.t(font.plainSubstrByWidth((enabled ? "AUTO AN" : "AUTO AUS") + " / Strobe " + strobe + " / Nebel " + fog + " / " + palette, 340)), left + 8, top + 311, 0xFF80DBC4);
		// A non-empty status replaces the desk's showInfo text.
		g.text(font, UiText.t(font.plainSubstrByWidth(status.isEmpty() ? desk.showInfo : status, 340)), left + 8, top + 323, 0xFFAAAAAA); renderWidgets(g, x, y, partial);
	}

	@Override public boolean isPauseScreen() { return false; }
}
