/*
 * Shows a 400-pixel-wide configuration panel for one block entity and turns widget presses into
 * InfrastructureControl packets sent to the server. Each packet carries the block position, an
 * action number, two integers and a text. buildGui picks the widgets from the entity's runtime
 * type, and the conduit, utility and audio branches return early. tick refreshes conduit labels
 * from the entity and re-sends action 0 every 20 ticks. drawGui paints the panel, energy bar and
 * status text. The lane, error and selected fields are screen state shared by all three.
 */
package de.dallelia.clublights.client;

import de.dallelia.clublights.AudioDeviceEntity;
import de.dallelia.clublights.BarEntity;
import de.dallelia.clublights.ClubText;
import de.dallelia.clublights.ConduitEntity;
import de.dallelia.clublights.DeskEntity;
import de.dallelia.clublights.HeadEntity;
import de.dallelia.clublights.Infrastructure;
import de.dallelia.clublights.InfrastructureControl;
import de.dallelia.clublights.LaserEntity;
import de.dallelia.clublights.MediaLibrary;
import de.dallelia.clublights.PowerPort;
import de.dallelia.clublights.PoweredSwitchEntity;
import de.dallelia.clublights.UtilityEntity;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;

public final class InfrastructureScreen extends AdaptiveScreen {
    private final BlockEntity entity;
    /**
     * x and y are the panel's top-left corner, set in buildGui; lane is the chosen data or conduit
     * lane; ticks counts tick calls for the 20-tick resend.
     */
    private int x, y, lane = 1, page, ticks;
    private EditBox universe, address, search, label;
    private Button cableLane;
    private final Button[] faces = new Button[6];
    private Button[] songButtons = new Button[5];
    private List<MediaLibrary.Song> songs = List.of();
    private boolean localView;
    private List<Path> localFiles = List.of(), localMatches = List.of();
    /**
     * error is the one-line status message drawn under the patch or range fields; selected is
     * compared with song ids to mark the current song.
     */
    private String selected = "", error = "";

    /**
     * The port's lane is only read when Infrastructure.port returns a port; conduit screens
     * overwrite lane with 0 in buildGui.
     */
    public InfrastructureScreen(BlockEntity e) {
        super(ClubText.component("CLUBLIGHTS / VERKABELUNG"), 420, 350);
        entity = e;
        PowerPort p = Infrastructure.port(e);
        if (p != null) lane = p.lane;
        if (e instanceof UtilityEntity u) selected = u.selected;
    }

    public static void register(RegisterClientPayloadHandlersEvent e) {
        // Action 98 carries diagnostic text for the open diagnostics screen
        e.register(InfrastructureControl.TYPE, (p, context) -> {
            if (p.action() == 98 && DiagnosticScreen.current != null) DiagnosticScreen.current.accept(p.text());
        });
    }

    /**
     * Packs the block position with the action number and arguments; callers use a and b
     * differently per action, e.g. 9 passes lane and side, 10 the first and last universe.
     */
    private void send(int action, int a, int b, String text) {
        ClientPacketDistributor.sendToServer(new InfrastructureControl(entity.getBlockPos(), action, a, b, text));
    }

    /**
     * Offsets are relative to the panel corner, so x and y must be set before any widget is
     * created; every button is 20 pixels high.
     */
    private Button button(String s, int dx, int dy, int w, Runnable run) {
        return addRenderableWidget(Button.builder(ClubText.component(s), b -> run.run()).bounds(x + dx, y + dy, w, 20).build());
    }

    /**
     * The max length is applied before the value, so a longer initial value is held to the same
     * limit.
     */
    private EditBox box(String s, int dx, int dy, int w, String value, int max) {
        EditBox b = addRenderableWidget(new EditBox(font, x + dx, y + dy, w, 20, ClubText.component(s)));
        b.setMaxLength(max);
        b.setValue(value);
        return b;
    }

    /**
     * Centres the panel horizontally and keeps it at least 4 pixels from the top; a 300-pixel-high
     * window gives (300 - 330) / 2 = -15, raised to 4.
     */
    protected void buildGui() {
        x = (width - 400) / 2;
        y = Math.max(4, (height - 330) / 2);
        // Action 0 goes out on every build, and tick repeats it every 20 ticks.
        send(0, 0, 0, "");
        button("X", 364, 8, 28, this::onClose);
        button("Diagnose", 240, 30, 152, () ->
            minecraft.gui.setScreen(new DiagnosticScreen(entity.getBlockPos(), this)));
        // Conduits cycle lanes 0 to 5 instead of the 1 to 3 data lanes, so lane is reset here and
        // the cycle button wraps at 6.
        if (entity instanceof ConduitEntity c) {
            lane = 0;
            cableLane = button("Leitung waehlen", 8, 90, 200, () -> lane = (lane + 1) % 6);
            // Six face buttons in a 3-by-2 grid: column n % 3 in 128-pixel steps, row n / 3 in
            // 26-pixel steps, so face 4 lands at offset (136, 146). tick relabels cableLane and
            // faces, so both must be filled here before the first tick.
            for (int n = 0; n < 6; n++) {
                // The loop variable is copied so each lambda captures its own side.
                int side = n;
                faces[n] = button(Direction.values()[n].getName(), 8 + (n % 3) * 128, 120 + (n / 3) * 26, 120,
                    () -> send(9, lane, side, ""));
            }
            button("Gewaehlte Leitung entfernen", 8, 184, 260, () -> send(8, lane, 0, ""));
            return;
        }
        PowerPort p = Infrastructure.port(entity);
        // Kind 3 gets one button per face, each sending that face's next mode from the value at
        // click time, cycling 0 to 3: mode 3 becomes (3 + 1) % 4 = 0.
        if (entity instanceof UtilityEntity u && u.kind() != 4) {
            if (u.kind() == 3) {
                for (int n = 0; n < 6; n++) {
                    int side = n;
                    button(Direction.values()[n].getName(), 8 + (n % 3) * 128, 115 + (n / 3) * 26, 120,
                        () -> send(12, side, (u.sideModes[side] + 1) % 4, ""));
                }
            }
            // Utility, controller and audio screens stop here, so they never get the follow, desk
            // or patch widgets below and show only what drawGui prints.
            return;
        } else if (entity instanceof UtilityEntity controller && controller.kind() == 4) {
            return;
        } else if (entity instanceof AudioDeviceEntity) {
            return;
        } else if (entity instanceof PoweredSwitchEntity sw) {
            // A range bound of 0 or less falls back to the port's universe in the box.
            EditBox first = box("Von Universum", 8, 222, 175,
                "" + (sw.rangeStart > 0 ? sw.rangeStart : sw.power.universe), 5);
            EditBox last = box("Bis Universum", 204, 222, 175,
                "" + (sw.rangeEnd > 0 ? sw.rangeEnd : sw.power.universe), 5);
            button("Universenbereich speichern", 8, 254, 370, () -> {
                try {
                    int a = Integer.parseInt(first.getValue());
                    int b = Integer.parseInt(last.getValue());
                    // Accepts 1 <= a <= b <= 32768; an out-of-range pair is thrown into the same
                    // catch as unparsable text, so both show one message. For example 5 and 3
                    // fails because b < a.
                    if (a < 1 || b < a || b > 32768) throw new IllegalArgumentException();
                    send(10, a, b, "");
                    error = "Bereich gesendet.";
                } catch (Exception ex) {
                    error = "Start / Ende 1..32768 pruefen.";
                }
            });
        }
        // Only heads with a footprint of 10 or more that are neither desks, lasers nor bars get
        // the follow field; the target text is sent as typed in the packet text.
        if (entity instanceof HeadEntity h && !(h instanceof DeskEntity)
            && h.footprint() >= 10 && !(h instanceof LaserEntity) && !(h instanceof BarEntity)) {
            EditBox target = box("Follow: player / x y z", 8, 267, 238, h.follow, 100);
            button("Follow / OFF", 254, 267, 126, () -> send(14, 0, 0, target.getValue()));
        }
        if (entity instanceof DeskEntity d) {
            // Both percentages are limited to three characters and start at 100.
            EditBox speed = box("Live speed %", 8, 292, 95, "100", 3), strength = box("Live strength %", 111, 292, 95, "100", 3);
            button("Live executor", 214, 292, 164, () -> {
                // Only NumberFormatException is caught, which covers empty or non-numeric text.
                try { send(15, Integer.parseInt(speed.getValue()), Integer.parseInt(strength.getValue()), ""); }
                catch (NumberFormatException ex) { error = "Speed / strength %"; }
            });
        }
        if (entity instanceof DeskEntity desk) {
            // The label is fixed when the button is built, so the handler flips the local flag,
            // sends it as 1 or 0 and rebuilds the widgets to show the new state.
            button("Power restore: " + (desk.resumeAfterPowerLoss ? "resume" : "stop"), 8, 260, 370, () -> {
                desk.resumeAfterPowerLoss = !desk.resumeAfterPowerLoss;
                send(13, desk.resumeAfterPowerLoss ? 1 : 0, 0, "");
                rebuildWidgets();
            });
        }
        // The patch section appears for any entity with a power port that reached this point,
        // including powered switches, which fall through from their branch above.
        if (p != null) {
            universe = box("Universum", 148, 113, 100, "" + p.universe, 5);
            address = box("DMX-Adresse", 266, 113, 112,
                "" + (entity instanceof HeadEntity h ? h.address : 1), 3);
            // Non-head entities keep a hidden, inactive address box holding 1, whose text is still
            // sent with the patch.
            if (!(entity instanceof HeadEntity)) { address.visible = false; address.active = false; }
            // Data lanes cycle 1, 2, 3: lane % 3 + 1 maps 3 to 1, and a lane of 0 becomes 1.
            button("Datenleitung", 8, 113, 128, () -> lane = lane % 3 + 1);
            button("Patch speichern", 8, 153, 240, () -> {
                try {
                    // Only the universe is parsed; the address text is sent as typed, and a parse
                    // failure sends nothing and sets the error text.
                    send(1, lane, Integer.parseInt(universe.getValue()), address.getValue());
                    error = "Patch gesendet.";
                } catch (Exception ex) { error = "Universum und Adresse pruefen."; }
            });
        }
    }

    /**
     * Labels are rebuilt from live entity data each tick rather than cached, so they follow
     * changes to the entity between widget rebuilds.
     */
    public void tick() {
        super.tick();
        // Pre-increment puts the first resend on the 20th tick, so action 0 repeats about once a
        // second at the normal 20 ticks per second.
        if (++ticks % 20 == 0) send(0, 0, 0, "");
        if (entity instanceof ConduitEntity cable) {
            cableLane.setMessage(ClubText.component(Infrastructure.laneName(lane)));
            for (int side = 0; side < 6; side++) {
                // Face buttons are disabled while the chosen lane is absent from the cable, and
                // each label shows AN or AUS for that lane on that face.
                faces[side].active = cable.has(lane);
                faces[side].setMessage(ClubText.component(Direction.values()[side].getName() + ": "
                    + (cable.open(lane, Direction.values()[side]) ? "AN" : "AUS")));
            }
        }
        if (search != null) {
            // The query is matched case-insensitively against catalog titles and local file paths
            // on every tick, and results are paged five at a time.
            String q = search.getValue().toLowerCase(Locale.ROOT);
            songs = MediaClient.catalog.stream().filter(s -> s.title().toLowerCase(Locale.ROOT).contains(q)).toList();
            localMatches = localFiles.stream().filter(p -> p.toString().toLowerCase(Locale.ROOT).contains(q)).toList();
            int count = localView ? localMatches.size() : songs.size();
            // Clamps page to the last page: 12 matches give (12 - 1) / 5 = 2, and 0 matches give
            // 0, so a shrinking result never leaves page past the end.
            page = Math.min(page, Math.max(0, (count - 1) / 5));
            for (int n = 0; n < 5; n++) {
                // Slots past the result count are disabled and blank; the selected song gets a
                // leading "> " and every title is cut to 345 pixels.
                int at = page * 5 + n;
                songButtons[n].active = at < count;
                String title = at >= count ? "" : localView
                    ? "IMPORT: " + MediaClient.imports().relativize(localMatches.get(at))
                    : (songs.get(at).id().equals(selected) ? "> " : "") + songs.get(at).title();
                songButtons[n].setMessage(Component.literal(font.plainSubstrByWidth(title, 345)));
            }
        }
    }

    protected void drawGui(GuiGraphicsExtractor g, int mx, int my, float a) {
        g.fill(x, y, x + 400, y + 326, 0xf018202c);
        g.text(font, UiText.t(title), x + 8, y + 9, 0xffffffff);
        PowerPort p = Infrastructure.port(entity);
        if (p != null) {
            g.fill(x + 8, y + 74, x + 392, y + 87, 0xff101820);
            // Fill width is 382 * amount / capacity, computed in long so the product cannot
            // overflow int, with capacity at least 1 to avoid dividing by zero; 500 of 1000 FE
            // fills 191 pixels.
            g.fill(x + 9, y + 75, x + 9 + (int) (382L * p.getAmountAsInt() / Math.max(1, p.getCapacityAsInt())), y + 86, 0xff4dcbc2);
            g.text(font, UiText.t("Energie: " + p.getAmountAsInt() + " / " + p.getCapacityAsInt() + " FE"),
                x + 8, y + 57, 0xff55ddeb);
            if (entity instanceof UtilityEntity u) {
                if (u.kind() == 3) {
                    // sideModes values index the four labels directly, so they must stay within 0
                    // to 3.
                    for (int n = 0; n < 6; n++) g.text(font, UiText.t(Direction.values()[n].getName() + ": "
                        + new String[] {"both", "input", "output", "off"}[u.sideModes[n]]),
                        x + 8 + (n % 3) * 128, y + 175 + (n / 3) * 20, 0xffffffff);
                    // Runtime is amount / netDrain divided by 20: 12000 FE with a netDrain of 30
                    // gives 400, shown as 20 s; a netDrain of 0 or less shows no net drain instead
                    // of dividing.
                    g.text(font, UiText.t("Redstone warning: buffer <= 20%"), x + 8, y + 223, 0xffffaa55); g.text(font, UiText.t("Runtime: " + (u.netDrain > 0 ? (u.power.getAmountAsInt() / u.netDrain) / 20 + " s" : "no net drain")), x + 8, y + 245, 0xff55ddeb);
                }
                g.text(font, UiText.t("Eingang: " + u.inputA.getCount() + " + " + u.inputB.getCount()
                    + " / Ausgabe: " + u.output.getCount()), x + 8, y + 304, 0xffaaccbb);
                // The status line is chosen by kind: 2 shows fuel, 3 and 4 fixed text, and any
                // other kind shows progress * 100 / duration while running (30 of 120 gives 25%),
                // else the entity's status text.
                g.text(font, UiText.t(u.kind() == 2 ? "Generator: " + u.fuel + " Brennstoff-Ticks"
                    : u.kind() == 3 ? "Batterie laedt und versorgt automatisch"
                    : u.kind() == 4 ? "Strom + Daten anschliessen; Boden am Lichtpult patchen"
                    : u.running ? "Fortschritt " + u.progress * 100 / u.duration() + "%"
                    + (!p.powered ? " / Kein Strom" : "") : u.status), x + 8, y + 292, 0xffffffff);
            } else if (entity instanceof AudioDeviceEntity audio) {
                g.text(font, UiText.t("Audioleitung verbindet Musikpult und Boxen."), x + 8, y + 95, 0xffffffff);
                g.text(font, UiText.t("XLR-Kanal: " + audio.channel + " / Einstellung im Musik-Interface"), x + 8, y + 116, 0xffaabbcc);
            } else {
                g.text(font, UiText.t("Leitung " + Infrastructure.laneName(lane)), x + 8, y + 95, 0xffffffff);
                g.text(font, UiText.t("Universum"), x + 148, y + 95, 0xffffffff);
                g.text(font, UiText.t(entity instanceof HeadEntity ? "Adresse" : "Ganzes Universum"),
                    x + 266, y + 95, 0xffffffff);
                g.text(font, UiText.t("Ein Datenkabel transportiert alle Universen."), x + 8, y + 184, 0xffaabbcc);
                if (entity instanceof PoweredSwitchEntity) {
                    g.text(font, UiText.t("Von Universum"), x + 8, y + 207, 0xffffffff);
                    g.text(font, UiText.t("Bis Universum"), x + 204, y + 207, 0xffffffff);
                }
                // For switches the message moves to y + 300 so it stays clear of the range boxes
                // at 222 and the save button at 254.
                g.text(font, UiText.t(error), x + 8, y + (entity instanceof PoweredSwitchEntity ? 300 : 208), 0xffffaa55);
                if (entity instanceof HeadEntity h) g.text(font, UiText.t(!h.power.powered ? "Kein Strom"
                    : h.dataConnected ? "DMX verbunden" : "Keine eindeutige Datenquelle"), x + 8, y + 234, 0xffffaa55);
            }
        }
        // Conduit screens state whether the chosen lane exists in the cable.
        if (entity instanceof ConduitEntity c)
            g.text(font, UiText.t(Infrastructure.laneName(lane) + (c.has(lane) ? " vorhanden" : " fehlt")),
                x + 8, y + 65, 0xffffffff);
        if (search != null)
            g.text(font, UiText.t(font.plainSubstrByWidth(MediaClient.importStatus(), 380)),
                x + 8, y + 316, 0xffffaa55);
        if (entity instanceof DeskEntity) {
            g.text(font, UiText.t("Live speed %"), x + 8, y + 280, 0xff55ddeb);
            g.text(font, UiText.t("Live strength %"), x + 111, y + 280, 0xff55ddeb);
        }
        // Widgets are rendered last so they sit above the filled panel and text.
        renderWidgets(g, mx, my, a);
    }
    /**
     * Returns false so single-player play does not pause while the panel is open.
     */
    public boolean isPauseScreen() { return false; }
}
