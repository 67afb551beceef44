/*
 * Lets the player pick LED bars with a selection string, choose a segment, and set dimmer, strobe,
 * speed, effect mode and RGB, then sends these as attr commands for the desk. LOAD and segment
 * changes read current output values into the sliders. APPLY builds one newline-joined batch and
 * sends it with the control revision seen at the last read or apply. Slider positions stay local
 * until APPLY or WHITE sends them.
 */
package de.dallelia.clublights.client;

import de.dallelia.clublights.ClubText;
import de.dallelia.clublights.DeskEntity;
import de.dallelia.clublights.Programmer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;

/** Manual LED-bar control with segment selection, effect modes and RGB sliders. */
public final class BarScreen extends AdaptiveScreen {
    private final DeskEntity desk;
    private EditBox selection;
    /**
     * Keyed by attribute suffix; read and apply turn each key into a bar_ attribute name.
     */
    private final Map<String, Slider> sliders = new LinkedHashMap<>();
    /**
     * Segment 0 means all eight segments; mode is the bar_mode value sent on APPLY.
     */
    private int left, top, segment = 0, mode = 0;
    private String status = "Bars waehlen, Segment waehlen und APPLY druecken.";

    /**
     * Commands for one APPLY, cleared at its start and sent as a single message.
     */
    private final List<String> batch = new ArrayList<>();
    private void send(String command) { batch.add(command); }
    /**
     * Control revision that the slider values were read at; it is passed with each send.
     */
    private long draftRevision;

    public BarScreen(DeskEntity desk) {
        super(ClubText.component("CLUBLIGHTS / LED BARS"), 424, 370); this.desk = desk;
    }

    private List<Programmer.Fixture> devices() {
        List<Programmer.Fixture> fixtures = Programmer.selection(selection.getValue());
        // Throws IllegalArgumentException when any selected fixture is not a bar, so callers show
        // the message instead of sending.
        if (fixtures.stream().anyMatch(f -> !f.bar())) {
            throw new IllegalArgumentException("Nur LED-Bars auswaehlen, z.B. b1,b29.");
        }
        return fixtures;
    }

    private void read() {
        // Captured before reading; draftRevision changes only if the whole read succeeds.
        long revision = desk.controlRevision;
        // Only the first selected bar is read, even when several are selected.
        try { Programmer.Fixture fixture = devices().getFirst();
            for (var entry : sliders.entrySet()) { String key = entry.getKey();
                // RGB sliders map to the chosen segment's channels, so segment 3 reads bar_red_3;
                // ALL (0) shows segment 1.
                if (List.of("red", "green", "blue").contains(key)) key = "bar_" + key + "_" + Math.max(1, segment);
                else key = "bar_" + key;
                entry.getValue().raw(Programmer.read(desk.output, fixture, key)); }
            // Mode is stored as a number and rounded back to a button index.
            mode = (int) Math.round(Programmer.read(desk.output, fixture, "bar_mode"));
            draftRevision = revision;
        } catch (IllegalArgumentException ex) { status = ex.getMessage(); }
    }

    @Override protected void buildGui() {
        // The panel is centred horizontally, and its top is clamped to at least 8 pixels.
        left = width / 2 - 205; top = Math.max(8, height / 2 - 178);
        selection = addRenderableWidget(new EditBox(font, left + 12, top + 39, 280, 20, ClubText.component("Bars")));
        selection.setMaxLength(640);
        // Preselects the desk fixture-list entries that start with b, falling back to b1.
        String loaded = String.join(",", Arrays.stream(desk.fixtureList.split(","))
                .filter(t -> t.startsWith("b")).toList());
        selection.setValue(loaded.isEmpty() ? "b1" : loaded);
        addRenderableWidget(Button.builder(ClubText.component("LOAD"), b -> read()).bounds(left + 300, top + 39, 90, 20).build());

        // Nine buttons: index 0 is ALL and 1 to 8 are single segments; each switch re-reads so the
        // sliders show that segment.
        for (int i = 0; i <= 8; i++) { int n = i; addRenderableWidget(Button.builder(ClubText.component(i == 0 ? "ALL" : "" + i), b -> { segment = n;
            status = n == 0 ? "Alle acht Segmente ausgewaehlt." : "Segment " + n + " ausgewaehlt."; read(); }).bounds(left + 12 + i * 42, top + 80, 39, 20).build()); }
        String[] keys = {"dimmer", "strobe", "red", "green", "blue", "speed"};
        String[] names = {"Dimmer", "Strobo", "Rot", "Gruen", "Blau", "Tempo"};
        for (int i = 0; i < keys.length; i++) {
            // Two-column grid; strobe runs from 0 to 255 and the others from 0 to 100.
            Slider slider = new Slider(keys[i], names[i], left + 12 + (i % 2) * 192, top + 119 + (i / 2) * 28, 186, keys[i].equals("strobe") ? 255.0 : 100.0);
            sliders.put(keys[i], addRenderableWidget(slider));
        }
        // Defaults for a fresh screen; the read at the end of buildGui replaces them when it
        // succeeds.
        sliders.get("dimmer").raw(100.0); sliders.get("speed").raw(40.0);
        String[] modes = {"Manuell", "Welle", "Lauflicht", "Gegenlauf", "Regenbogen"};
        for (int i = 0; i < 5; i++) { int n = i; addRenderableWidget(Button.builder(ClubText.component(modes[i]), b -> { mode = n;
            // Picking an effect lifts a zero dimmer or speed back to its default; the mode is only
            // sent on APPLY.
            if (n > 0 && sliders.get("dimmer").number() == 0) sliders.get("dimmer").raw(100.0);
            if (n > 0 && sliders.get("speed").number() == 0) sliders.get("speed").raw(40.0);
            status = "Effekt: " + modes[n] + ". Mit APPLY anwenden."; }).bounds(left + 12 + i * 76, top + 218, 72, 20).build()); }
        addRenderableWidget(Button.builder(ClubText.component("APPLY"), b -> apply()).bounds(left + 12, top + 257, 90, 20).build());
        // devices() is called here only to validate the selection before switching to AutoScreen.
        addRenderableWidget(Button.builder(ClubText.component("MUSIC"), b -> { try { devices(); minecraft.gui.setScreen(new AutoScreen(desk, selection.getValue())); }
            catch (IllegalArgumentException ex) { status = ex.getMessage(); } }).bounds(left + 108, top + 257, 90, 20).build());
        addRenderableWidget(Button.builder(ClubText.component("Zurueck"), b -> onClose()).bounds(left + 300, top + 257, 90, 20).build());
        // Sets manual mode with dimmer and RGB at 100 and applies at once.
        addRenderableWidget(Button.builder(ClubText.component("WHITE"), b -> { mode = 0; sliders.get("dimmer").raw(100.0); for (String key : List.of("red", "green", "blue")) sliders.get(key).raw(100.0); apply(); })
                .bounds(left + 204, top + 257, 90, 20).build());
        read();
    }

    /**
     * Validates first, so an invalid selection sends nothing.
     */
    private void apply() { try { batch.clear(); devices();
        for (String key : List.of("dimmer", "strobe", "speed")) send("attr " + desk.network + " bar_" + key + " " + sliders.get(key).number() + " " + selection.getValue());
        send("attr " + desk.network + " bar_mode " + mode + " " + selection.getValue());
        // With ALL the RGB values go to all eight segments, otherwise only to the chosen one: the
        // batch holds 7 commands for one segment and 28 for ALL.
        for (int n = 1; n <= 8; n++) if (segment == 0 || segment == n) for (String color : List.of("red", "green", "blue"))
            send("attr " + desk.network + " bar_" + color + "_" + n + " " + sliders.get(color).number() + " " + selection.getValue());
        // The revision from the last read goes with the batch, and the current revision is then
        // kept for the next apply.
        ConsoleClient.send(desk, String.join("\n", batch), draftRevision); draftRevision = desk.controlRevision;
        status = "Manuelle Werte angewendet; Musiksteuerung uebernommen.";
    } catch (IllegalArgumentException ex) { status = ex.getMessage(); } }

    /**
     * Closing returns to the desk screen rather than to the game.
     */
    @Override public void onClose() { minecraft.gui.setScreen(new DeskScreen(desk)); }
    @Override public boolean isPauseScreen() { return false; }

    @Override protected void drawGui(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        g.fill(left, top, left + 404, top + 341, 0xF0141922);
        g.text(font, UiText.t(title), left + 12, top + 12, 0xFFF1D978);
        g.text(font, UiText.t("Netzwerk: " + desk.network), left + 12, top + 27, 0xFFB3BDC9);
        g.text(font, UiText.t("RGB-Segmente (1..8 oder ALL)"), left + 12, top + 67, 0xFFB3BDC9);
        g.text(font, UiText.t("Segment: " + (segment == 0 ? "ALL" : segment) + " / Effekt: " + mode), left + 12, top + 201, 0xFFF1D978);
        g.text(font, UiText.t("28 DMX-Kanaele: Dimmer, Strobo, Effekt, Tempo, 8x RGB"), left + 12, top + 289, 0xFFB3BDC9);
        // Status is cut to 380 pixels so long messages stay inside the panel.
        g.text(font, UiText.t(font.plainSubstrByWidth(status, 380)), left + 12, top + 309, 0xFFFFCC77);
        renderWidgets(g, mouseX, mouseY, a);
    }

    /**
     * The slider value is a 0 to 1 fraction: number scales it by max, while raw divides and
     * clamps, so raw(300) on a 255-max slider stores 1.0.
     */
    private class Slider extends AbstractSliderButton {
        final String key, label; final double max;
        Slider(String key, String label, int x, int y, int width, double max) {
            super(x, y, width, 22, ClubText.component(label), 0.0); this.key = key; this.label = label; this.max = max; updateMessage();
        }
        double number() { return value * max; }
        void raw(double next) { value = Math.clamp(next / max, 0.0, 1.0); updateMessage(); }
        @Override protected void updateMessage() { setMessage(ClubText.component(label + " " + Math.round(number()))); }
        /**
         * Dragging only changes the stored fraction; nothing is sent until APPLY.
         */
        @Override protected void applyValue() { }
    }
}
