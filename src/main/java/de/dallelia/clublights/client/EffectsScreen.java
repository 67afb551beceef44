/*
 * Settings panel where each button cycles one EffectsConfig value. A click runs the change, saves
 * the file and rebuilds the widgets so the labels show the new values; Close returns to the parent
 * screen.
 */
package de.dallelia.clublights.client;

import de.dallelia.clublights.ClubText;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class EffectsScreen extends AdaptiveScreen {
    private final Screen parent;
    private int x, y;
    public EffectsScreen(Screen parent) { super(Component.translatable("clublights.effects"), 450, 320); this.parent = parent; }
    private void button(String text, int row, Runnable run) { addRenderableWidget(Button.builder(ClubText.component(text), b -> { run.run(); EffectsConfig.save(); rebuildWidgets(); }).bounds(x + 12, y + 45 + row * 30, 396, 22).build()); }
    @Override protected void buildGui() {
        x = (width - 420) / 2; y = (height - 300) / 2;
        button("Quality: " + new String[]{"Low","Balanced","High"}[EffectsConfig.quality], 0, () -> EffectsConfig.quality = (EffectsConfig.quality + 1) % 3);
        // From the default of 80, the distance steps 96, 112 and so on up to 160, then wraps to
        // 24.
        button("Effect distance: " + EffectsConfig.distance, 1, () -> EffectsConfig.distance = EffectsConfig.distance >= 160 ? 24 : EffectsConfig.distance + 16);
        // Steps by 1000 until 6000 or more, then goes back to 0, at which point particle refuses
        // every fog particle.
        button("Fog particle limit: " + EffectsConfig.particleLimit, 2, () -> EffectsConfig.particleLimit = EffectsConfig.particleLimit >= 6000 ? 0 : EffectsConfig.particleLimit + 1000);
        // Steps by 64 until 512 or more, then goes to 0; from 256 it runs 320, 384, 448, 512, 0.
        button("Beam limit: " + EffectsConfig.beamLimit, 3, () -> EffectsConfig.beamLimit = EffectsConfig.beamLimit >= 512 ? 0 : EffectsConfig.beamLimit + 64);
        // While strobe is on, each click raises the max. Going past 5 resets it to 1 and turns
        // strobe off, and the next click turns strobe back on at 1 Hz.
        button("Strobe: " + EffectsConfig.strobe + " / max " + EffectsConfig.maxStrobe + " Hz", 4, () -> { if (EffectsConfig.strobe) { if (++EffectsConfig.maxStrobe > 5) { EffectsConfig.maxStrobe = 1; EffectsConfig.strobe = false; } } else EffectsConfig.strobe = true; });
        button("Shader fallback: " + EffectsConfig.shaderFallback, 5, () -> EffectsConfig.shaderFallback = !EffectsConfig.shaderFallback);
        button("Close", 6, this::onClose);
    }
    @Override protected void drawGui(GuiGraphicsExtractor g, int mx, int my, float p) { g.fill(x, y, x + 420, y + 300, -266854356); g.text(font, UiText.t(title), x + 12, y + 15, -1); renderWidgets(g, mx, my, p); }
    @Override public void onClose() { minecraft.gui.setScreen(parent); }
    @Override public boolean isPauseScreen() { return false; }
}
