// Stand-in of the host (net.neoforged.neoforge.client.gui): the generic configuration screen; one edit box per value, "Done" saves and goes back.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * A flat list of edit boxes for every value; NeoForge's screen first lists the config types and
 * opens section screens with widgets chosen by value type.
 */
public class ConfigurationScreen extends Screen {
    private final ModContainer container;
    private final Screen parent;
    private final List<EditBox> boxes = new ArrayList<>();
    private final List<ModConfigSpec.ConfigValue<?>> values = new ArrayList<>();

    public ConfigurationScreen(ModContainer container, Screen parent) {
        super(Component.literal(container.getModId() + " configuration"));
        this.container = container;
        this.parent = parent;
    }

    @Override
    protected void init() {
        boxes.clear();
        values.clear();
        int y = 30;
        for (ModConfig config : ModConfig.of(container.getModId())) {
            for (ModConfigSpec.ConfigValue<?> value : config.getSpec().values()) {
                EditBox box = addRenderableWidget(new EditBox(font, width / 2 + 10, y, 90, 20, Component.literal(value.path())));
                box.setValue(String.valueOf(value.get()));
                boxes.add(box);
                values.add(value);
                y += 24;
            }
        }
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose()).bounds(width / 2 - 100, height - 26, 200, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.text(font, title, width / 2 - 100, 10, 0xFFFFFFFF);
        for (int i = 0; i < values.size(); i++) {
            String range = values.get(i) instanceof ModConfigSpec.IntValue v ? " (" + v.min() + " - " + v.max() + ")" : "";
            graphics.text(font, values.get(i).path() + range, width / 2 - 200, boxes.get(i).getY() + 6, 0xFFFFFFFF);
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    // Leaving the screen keeps the valid entries (an invalid one keeps the old value) and saves the files.
    @Override
    public void onClose() {
        for (int i = 0; i < values.size(); i++) values.get(i).setText(boxes.get(i).getValue());
        for (ModConfig config : ModConfig.of(container.getModId())) config.save();
        minecraft.gui.setScreen(parent);
    }
}
