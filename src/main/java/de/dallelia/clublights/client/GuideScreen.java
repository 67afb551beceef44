/*
 * A guide-book reader with eleven selectable pages and links to the client effect options. Each
 * page's title and body come from the translation keys `clublights.guide.<n>.title` and `.body`.
 * Page buttons on the left set the current page index. The right-hand area shows that page's
 * title, with the body wrapped to 390 pixels.
 */
package de.dallelia.clublights.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Bundled ClubLights guide and client-effect options. */
public final class GuideScreen extends AdaptiveScreen {
    /**
     * The index of the page shown, from 0 to 10. It starts at 0, the first page.
     */
    private int page;
    private int x;
    private int y;

    public GuideScreen() {
        super(Component.translatable("item.clublights.guide_book"), 620, 420);
    }

    @Override
    protected void buildGui() {
        x = (width - 600) / 2;
        y = (height - 400) / 2;
        for (int n = 0; n < 11; n++) {
            // A per-iteration copy, because the lambda cannot capture the changing loop variable.
            int index = n;
            // The buttons are 26 pixels apart, so the last one (n = 10) ends at 324, above the
            // effects button at 337.
            addRenderableWidget(Button.builder(Component.translatable("clublights.guide." + n + ".title"), b -> page = index)
                    .bounds(x + 8, y + 40 + n * 26, 155, 24)
                    .build());
        }
        // The effects screen is given this screen so it can return here.
        addRenderableWidget(Button.builder(Component.translatable("clublights.effects"),
                        b -> minecraft.gui.setScreen(new EffectsScreen(this)))
                .bounds(x + 8, y + 337, 155, 24)
                .build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(x + 430, y + 363, 150, 22)
                .build());
    }

    @Override
    protected void drawGui(GuiGraphicsExtractor g, int mx, int my, float delta) {
        g.fill(x, y, x + 600, y + 400, 0xF018202C);
        g.text(font, UiText.t(title), x + 12, y + 14, 0xFFFFFFFF);
        g.text(font, UiText.t(Component.translatable("clublights.guide." + page + ".title")), x + 185, y + 42, 0xFF55DDEB);
        int line = 0;
        // Each wrapped line is drawn 13 pixels below the previous one, starting at 65.
        for (var s : font.split(Component.translatable("clublights.guide." + page + ".body"), 390))
            g.text(font, UiText.t(s), x + 185, y + 65 + line++ * 13, 0xFFDFE6ED);
        renderWidgets(g, mx, my, delta);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
