/*
 * A configuration panel for a single-channel fog machine, opened from a desk for one named
 * network. The player types a DMX start address and an output level, or picks a preset. The
 * address and level are validated and then sent as a `club set` chat command on the player's
 * connection. A one-line status under the panel reports either that the command was sent or the
 * allowed ranges. A back button reopens the desk's main screen.
 */
package de.dallelia.clublights.client;

import de.dallelia.clublights.ClubText;
import de.dallelia.clublights.DeskEntity;
import de.dallelia.clublights.Dmx;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;

/** Desk-opened configuration for the generic fog-machine DMX protocol. */
public final class FogScreen extends Screen {
    /**
     * The desk this screen was opened from; it is only used to rebuild the desk screen when going
     * back.
     */
    private final DeskEntity desk;
    private final String network;
    /**
     * Both boxes hold at most three characters, which is enough for the largest address (512) and
     * the largest level (255).
     */
    private EditBox address;
    private EditBox amount;
    private int left;
    private int top;
    /**
     * Empty until the first apply, then it shows the last result or error message.
     */
    private String status = "";

    public FogScreen(DeskEntity desk, String network) {
        super(ClubText.component("ClubLights · Nebelmaschine"));
        this.desk = desk;
        this.network = network;
    }

    /**
     * Creates a 150×20 box, prefilled with its initial text, and registers it so it is drawn and
     * receives input.
     */
    private EditBox field(int x, int y, String initial) {
        EditBox box = new EditBox(font, x, y, 150, 20,
                ClubText.component(initial));
        box.setMaxLength(3);
        box.setValue(initial);
        return addRenderableWidget(box);
    }

    private void button(String label, int x, int y, int w, Runnable action) {
        addRenderableWidget(Button
                .builder(ClubText.component(label), b -> action.run())
                .bounds(x, y, w, 20).build());
    }

    /**
     * The address is parsed here, but the level arrives already parsed. A non-numeric address
     * throws `NumberFormatException`, which is a subclass of `IllegalArgumentException`, so it
     * lands in the same catch as a range failure from `Dmx.validateValue`. The command is only
     * sent when a connection exists. The level box is then overwritten with the value sent, so
     * choosing a preset such as "50 %" shows 128 in the box.
     */
    private void apply(int value) {
        try {
            int start = Integer.parseInt(address.getValue());
            Dmx.validateValue(start, value);
            if (minecraft.getConnection() != null) {
                minecraft.getConnection().sendCommand(
                        "club set " + network + " " + start + " " + value);
            }
            amount.setValue("" + value);
            status = "Gesendet. Rueckmeldung im Chat.";
        } catch (IllegalArgumentException ex) {
            status = "Adresse 1..512, Ausstoss 0..255.";
        }
    }

    @Override
    protected void init() {
        // Centers a panel 320 pixels wide. The background in the render method extends 10 pixels
        // past it on each side.
        left = width / 2 - 160;
        top = height / 2 - 85;
        address = field(left, top + 40, "101");
        amount = field(left + 170, top + 40, "0");
        // A non-numeric level is caught here, because `apply` only parses the address. The message
        // therefore names just the level range.
        button("Anwenden", left, top + 70, 320, () -> {
            try {
                apply(Integer.parseInt(amount.getValue()));
            } catch (NumberFormatException ex) {
                status = "Ausstoss 0..255.";
            }
        });
        button("Aus", left, top + 95, 70, () -> apply(0));
        // The presets are fractions of 255 rounded to whole steps: 25 % → 64 and 50 % → 128.
        button("25 %", left + 80, top + 95, 70, () -> apply(64));
        button("50 %", left + 160, top + 95, 70, () -> apply(128));
        button("Voll", left + 240, top + 95, 80, () -> apply(255));
        button("Zurueck zum Pult", left, top + 125, 320,
                () -> minecraft.gui.setScreen(new DeskScreen(desk)));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my,
            float partialTick) {
        // The panel and its labels are drawn before `super`, so the boxes and buttons render on
        // top of them.
        g.fill(left - 10, top - 10, left + 330, top + 175, 0xF018202C);
        g.text(font, UiText.t(title), left, top, 0xFFFFFFFF);
        g.text(font, UiText.t("Netzwerk: " + network), left, top + 15,
                0xFFAACCDD);
        g.text(font, UiText.t("DMX-Adresse (1 Kanal)"), left, top + 28,
                0xFFB8CDD9);
        g.text(font, UiText.t("Ausstoss 0..255"), left + 170, top + 28,
                0xFFB8CDD9);
        g.text(font, UiText.t("Danach als Show-Schritt speichern."), left,
                top + 151, 0xFFAACCDD);
        g.text(font, UiText.t(status), left, top + 165, 0xFFFFCC77);
        super.extractRenderState(g, mx, my, partialTick);
    }

    /**
     * Returning false means opening this screen does not pause the game.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
