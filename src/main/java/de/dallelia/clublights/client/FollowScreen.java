/*
 * A panel that points the selected follow-capable fixtures at a player name or a set of
 * coordinates, or switches following off again. On construction, the desk's stored follow states
 * are read as JSON. Following counts as on only if every fixture in the selection already has an
 * entry. Each GUI build keeps any text already typed. On the first build, the box is prefilled
 * with the first stored target, or with the player's own name. The toggle sends the typed target
 * or an empty one to the desk. It flips the local on/off flag only when validation passes.
 */
package de.dallelia.clublights.client;

import com.google.gson.JsonObject;

import de.dallelia.clublights.ClubText;
import de.dallelia.clublights.ConsoleFollow;
import de.dallelia.clublights.DeskEntity;
import de.dallelia.clublights.MediaLibrary;
import de.dallelia.clublights.Programmer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;

/** Live target dispatch for follow-enabled fixtures. */
public final class FollowScreen extends AdaptiveScreen {
    private final DeskEntity desk;
    private final Screen parent;
    /**
     * The selection string is passed to `Programmer.selection` to get the fixtures, and is also
     * sent verbatim in the follow command.
     */
    private final String selection;
    private EditBox target;
    private int x;
    private int y;
    private String status = "";
    /**
     * Starts false. It stays false if the stored JSON cannot be parsed. `allMatch` on an empty
     * selection yields true.
     */
    private boolean enabled;

    public FollowScreen(DeskEntity desk, Screen parent, String selection) {
        super(ClubText.component("FOLLOW / VERFOLGUNG"), 440, 230);
        this.desk = desk;
        this.parent = parent;
        this.selection = selection;
        try {
            JsonObject states = MediaLibrary.JSON.fromJson(desk.followStates, JsonObject.class);
            enabled = Programmer.selection(selection).stream()
                    .allMatch(f -> states.has(f.token()));
        } catch (RuntimeException ignored) {
        }
    }

    private void button(String label, int dx, int dy, int w, Runnable action) {
        addRenderableWidget(Button.builder(ClubText.component(label), b -> action.run())
                .bounds(x + dx, y + dy, w, 20).build());
    }

    @Override
    protected void buildGui() {
        // `target` is null only on the first build. On later builds, for example after a resize,
        // the typed text is carried over instead of being reset.
        String previous = target == null ? "" : target.getValue();
        x = (width - 420) / 2;
        y = (height - 210) / 2;
        target = addRenderableWidget(new EditBox(font, x + 12, y + 70, 396, 20,
                ClubText.component("Player / x y z")));
        target.setMaxLength(100);
        if (previous.isEmpty()) {
            try {
                JsonObject states = MediaLibrary.JSON.fromJson(desk.followStates, JsonObject.class);
                for (var f : Programmer.selection(selection))
                    if (states.has(f.token())) {
                        previous = states.get(f.token()).getAsString();
                        break;
                    }
            } catch (RuntimeException ignored) {
            }
            // If no selected fixture has a stored target, this falls back to the local player's
            // profile name. If there is no player, the box stays empty.
            if (previous.isEmpty() && minecraft.player != null)
                previous = minecraft.player.getGameProfile().name();
        }
        target.setValue(previous);
        button("ME / ICH", 12, 100, 112, () -> {
            if (minecraft.player != null)
                target.setValue(minecraft.player.getGameProfile().name());
        });
        // The key reflects `enabled`. When on, clicking sends an empty target with `off` set to
        // true. When off, it sends the box contents with `off` set to false.
        addRenderableWidget(new StateKey("FOLLOW / VERFOLGUNG", x + 132, y + 100, 276, () -> enabled,
                () -> apply(enabled ? "" : target.getValue(), enabled)));
        button("BACK / ZURUECK", 12, 176, 396, this::onClose);
    }

    /**
     * `off` is true when switching following off. In that case an empty validated target is
     * accepted, but otherwise it is rejected. The command carries the selection and the target on
     * two lines separated by a newline. Any `IllegalArgumentException`, whether from
     * `ConsoleFollow.target` or the empty check, leaves `enabled` unchanged and shows its message
     * as the status.
     */
    private void apply(String value, boolean off) {
        try {
            String validated = ConsoleFollow.target(value);
            if (!off && validated.isEmpty())
                throw new IllegalArgumentException("Player name or x y z required.");
            ConsoleClient.send(desk, "follow " + selection + "\n" + validated);
            enabled = !off;
            status = "Gesendet; Ergebnis im Chat / Sent; result in chat.";
        } catch (IllegalArgumentException ex) {
            status = ex.getMessage();
        }
    }

    @Override
    protected void drawGui(GuiGraphicsExtractor g, int mx, int my, float delta) {
        g.fill(x, y, x + 420, y + 210, 0xF018202C);
        g.text(font, UiText.t(title), x + 12, y + 12, 0xFFFFFFFF);
        g.text(font, UiText.t("HEAD / SPOT: " + selection), x + 12, y + 34, 0xFF55CFC8);
        g.text(font, UiText.t("Player name / Spielername oder x y z"), x + 12, y + 54,
                0xFFAABBCC);
        // The status is cut to fit the 396-pixel content width, so long error messages do not run
        // past the panel.
        g.text(font, UiText.t(font.plainSubstrByWidth(status, 396)), x + 12, y + 136,
                0xFFFFAA55);
        g.text(font, UiText.t("OFF: returns to DMX / zurueck zur DMX-Steuerung"), x + 12, y + 155,
                0xFFAABBCC);
        renderWidgets(g, mx, my, delta);
    }

    /**
     * Closing returns to the screen this one was opened from, instead of leaving the GUI entirely.
     */
    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
