/*
 * Shows a motor's control panel: an energy readout and bar, a status line, and two boxes for
 * choosing a range of groups. The motor entity is read on each frame and is never changed here.
 * Pressing save checks the two numbers and sends them to the server as a `MotorControl` packet.
 * The `error` field holds the translation key for the last save result, which is drawn at the
 * bottom of the panel.
 */
package de.dallelia.clublights.client;

import de.dallelia.clublights.MotorControl;
import de.dallelia.clublights.MotorEntity;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public final class MotorPanelScreen extends AdaptiveScreen {
    private final MotorEntity motor;
    private int x;
    private int y;
    private EditBox first;
    private EditBox last;
    /**
     * Translation key of the last save outcome; it holds a success status as well as the input
     * error.
     */
    private String error = "";

    public MotorPanelScreen(MotorEntity motor) {
        super(Component.translatable("rig.panel.title"), 420, 350);
        this.motor = motor;
    }

    private Component translate(String key) {
        return Component.translatable(key);
    }

    protected void buildGui() {
        // Centres the 400-wide panel horizontally; `y` is clamped to at least 4 so a short window
        // never pushes the top edge off screen.
        x = (width - 400) / 2;
        y = Math.max(4, (height - 330) / 2);
        addRenderableWidget(Button.builder(Component.literal("X"), b -> onClose()).bounds(x + 364, y + 8, 28, 20).build());
        first = addRenderableWidget(new EditBox(font, x + 8, y + 222, 175, 20, translate("rig.groups.first")));
        last = addRenderableWidget(new EditBox(font, x + 204, y + 222, 175, 20, translate("rig.groups.last")));
        // Two characters are enough for any group number in the accepted range 1 to 32.
        first.setMaxLength(2);
        last.setMaxLength(2);
        first.setValue("" + motor.firstGroup());
        last.setValue("" + motor.lastGroup());
        addRenderableWidget(Button.builder(translate("rig.groups.save"), b -> {
            try {
                int start = Integer.parseInt(first.getValue());
                int end = Integer.parseInt(last.getValue());
                // `NumberFormatException` is a subclass of `IllegalArgumentException`, so blank or
                // non-numeric text falls into the same catch as an out-of-range pair. For example,
                // first 5 and last 3 is rejected because `end < start`, and 1 to 33 is rejected
                // because `end > 32`.
                if (start < 1 || end < start || end > 32) throw new IllegalArgumentException();
                // Only the block position, the constant 10, the validated range and 0.0 are sent;
                // the local motor fields are not touched, so the panel shows the change only once
                // the entity updates.
                ClientPacketDistributor.sendToServer(new MotorControl(
                        motor.getBlockPos(), 10, start, end, 0.0));
                error = "rig.status.sent";
            } catch (IllegalArgumentException e) {
                error = "rig.error.input";
            }
        }).bounds(x + 8, y + 254, 370, 20).build());
    }

    protected void drawGui(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Background is filled first so the text and widgets drawn afterwards appear on top of it.
        graphics.fill(x, y, x + 400, y + 326, 0xf018202c);
        graphics.text(font, title, x + 8, y + 9, 0xffffffff);
        graphics.text(font, Component.translatable("rig.energy", motor.power.getAmountAsInt(), motor.power.getCapacityAsInt()), x + 8, y + 57, 0xff55ddeb);
        graphics.fill(x + 8, y + 74, x + 392, y + 87, 0xff101820);
        // Bar width scales 382 pixels by amount/capacity in long arithmetic, and `Math.max(1, …)`
        // avoids dividing by zero when capacity is 0. For example, 500 of 1000 gives 382*500/1000
        // = 191 pixels.
        graphics.fill(x + 9, y + 75, x + 9 + (int) (382L * motor.power.getAmountAsInt()
                / Math.max(1, motor.power.getCapacityAsInt())), y + 86, 0xff4dcbc2);
        graphics.text(font, translate("rig.panel.wiring"), x + 8, y + 95, 0xffffffff);
        graphics.text(font, translate("rig.panel.help"), x + 8, y + 118, 0xffaabbcc);
        graphics.text(font, Component.translatable("rig.group.height",
                String.format(Locale.ROOT, "%.2f", motor.groupHeight), motor.groupCount), x + 8, y + 148, 0xff88ddaa);
        // Status precedence is angle limit first, then moving up, then moving down, else stopped;
        // if both movement flags are set, "up" wins.
        graphics.text(font, translate(motor.angleLimited
                ? "rig.error.angle" : motor.movingUp
                ? "rig.up" : motor.movingDown
                ? "rig.down" : "rig.status.stopped"), x + 8, y + 172, 0xffffbb66);
        graphics.text(font, translate("rig.groups.first"), x + 8, y + 207, 0xffffffff);
        graphics.text(font, translate("rig.groups.last"), x + 204, y + 207, 0xffffffff);
        graphics.text(font, translate(error), x + 8, y + 300, 0xffffaa55);
        // Widgets are drawn last so the buttons and edit boxes sit over the filled panel.
        renderWidgets(graphics, mouseX, mouseY, delta);
    }

    /**
     * Returning false keeps the game running while the panel is open.
     */
    public boolean isPauseScreen() {
        return false;
    }
}
