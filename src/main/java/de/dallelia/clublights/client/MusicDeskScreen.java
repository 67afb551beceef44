/*
 * Container screen for a two-deck music desk. Its buttons send inventory button clicks with fixed
 * action ids. Its faders and waveform clicks send AudioControl packets carrying the desk position,
 * a value and an action. Each container tick requests media for the inserted discs, moves the
 * crossfade fader to follow automix, and refreshes button labels from the desk block entity. The
 * label pass draws each deck's name, time or status, waveform and playhead from MusicClient
 * playback for that deck's session.
 */
package de.dallelia.clublights.client;

import de.dallelia.clublights.AudioControl;
import de.dallelia.clublights.ClubText;
import de.dallelia.clublights.MusicDeskEntity;
import de.dallelia.clublights.MusicDeskMenu;
import de.dallelia.clublights.PressedDisc;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public final class MusicDeskScreen extends AdaptiveContainerScreen<MusicDeskMenu> {
    private Button mix, fade, channel;
    private Fader mixFader;

    public MusicDeskScreen(MusicDeskMenu m, Inventory inv, Component title) {
        super(m, inv, title, 360, 308);
        inventoryLabelX = 100;
        inventoryLabelY = 213;
    }

    /**
     * Positions are relative to the screen origin; the click reaches the server as an inventory
     * button with the given action id.
     */
    private Button button(String text, int x, int y, int width, int action) {
        return addRenderableWidget(Button.builder(ClubText.component(text),
                b -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, action))
                .bounds(leftPos + x, topPos + y, width, 18).build());
    }

    @Override
    protected void buildGui() {
        initContainer();

        // Deck A uses actions 0, 2 and 4 and deck B uses 1, 3 and 5 for play, stop and eject.
        for (int i = 0; i < 2; i++) {
            int x = 10 + i * 184;
            button("PLAY", x, 94, 49, i);
            button("STOP", x + 52, 94, 49, i + 2);
            button("EJECT", x + 104, 94, 60, i + 4);
        }

        mix = button("AUTOMIX", 10, 119, 100, 6);
        fade = button("FADE", 116, 119, 90, 7);
        // Minus sends 9; both the channel label button and plus send 8.
        button("-", 215, 119, 20, 9);
        channel = button("XLR", 239, 119, 82, 8);
        button("+", 326, 119, 24, 8);

        MusicDeskEntity d = desk();
        // Faders start from the desk's stored values, or from 100, 100 and 50 when the block
        // entity is not loaded; they send actions 10, 11 and 12.
        addRenderableWidget(new Fader("VOL A", 10, 145, 164, 10, d == null ? 100 : d.volumeA));
        addRenderableWidget(new Fader("VOL B", 194, 145, 164, 11, d == null ? 100 : d.volumeB));
        mixFader = addRenderableWidget(new Fader("A < MIX > B", 92, 171, 176, 12, d == null ? 50 : d.crossfade));
    }

    @Override
    protected boolean contentClicked(MouseButtonEvent e) {
        if (e.button() != 0) {
            return false;
        }

        MusicDeskEntity d = desk();

        if (d == null) {
            return false;
        }

        for (int deck = 0; deck < 2; deck++) {
            double x = e.x() - leftPos - (10 + 184 * deck);
            double y = e.y() - topPos;

            // The hit box is the 160-pixel waveform strip; a click there is consumed even when
            // nothing plays.
            if (x >= 0 && x < 160 && y >= 71 && y < 88) {
                List<MusicClient.Playback> playing = MusicClient.playbackSession(d.session(deck));

                if (!playing.isEmpty()) {
                    // Seek target in ticks: for a 180 s track, a click at x 79.5 gives 3600 * 79.5
                    // / 159 = 1800 ticks, mid-track.
                    send(13 + deck, (int) (playing.getFirst().duration() * 20 * x / 159));
                }

                return true;
            }
        }

        return false;
    }

    private void send(int action, int value) {
        ClientPacketDistributor.sendToServer(new AudioControl(menu.pos, value, action));
    }

    private final class Fader extends AbstractSliderButton {
        private final String label;
        private final int action;

        /**
         * The slider value is the percent divided by 100.
         */
        Fader(String label, int x, int y, int width, int action, int initial) {
            super(leftPos + x, topPos + y, width, 20, Component.empty(), initial / 100.0);
            this.label = label;
            this.action = action;
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.literal(label + " " + Math.round(value * 100) + " %"));
        }

        /**
         * Moves the slider without calling applyValue, so showing the automix position sends no
         * packet.
         */
        void display(double value) {
            this.value = value;
            updateMessage();
        }

        @Override
        protected void applyValue() {
            // Sends the value as a whole percent from 0 to 100.
            send(action, (int) Math.round(value * 100));
        }
    }

    /**
     * Null when there is no level or the block at the menu position is not a music desk.
     */
    private MusicDeskEntity desk() {
        return minecraft.level != null
                && minecraft.level.getBlockEntity(menu.pos) instanceof MusicDeskEntity d ? d : null;
    }

    @Override
    protected void containerTick() {
        super.containerTick();

        for (int deck = 0; deck < 2; deck++) {
            String id = PressedDisc.id(menu.slots.get(deck).getItem());

            if (!id.isEmpty()) {
                // Requests each inserted disc's media through MediaClient ahead of playback.
                MediaClient.ensure(id);
            }
        }

        MusicDeskEntity d = desk();

        if (d != null) {
            if (d.autoMix && !d.manualMix) {
                List<MusicClient.Playback> a = MusicClient.playbackSession(d.sessionA);
                List<MusicClient.Playback> b = MusicClient.playbackSession(d.sessionB);
                // Dividing out each deck's volume leaves its crossfade share, and the 0.01 floor
                // avoids dividing by zero at volume 0. With ga 0.3 and gb 0.9 the fader shows
                // 0.75.
                double ga = a.isEmpty() ? 0 : a.getFirst().gain() / Math.max(0.01, d.volumeA / 100.0);
                double gb = b.isEmpty() ? 0 : b.getFirst().gain() / Math.max(0.01, d.volumeB / 100.0);

                // With both decks silent, the fader keeps its last position.
                if (ga + gb > 0) {
                    mixFader.display(gb / (ga + gb));
                }
            }

            mix.setMessage(ClubText.component("AUTOMIX " + (d.autoMix ? "ON" : "OFF")));
            fade.setMessage(ClubText.component("FADE " + d.mixSeconds + "s"));
            channel.setMessage(ClubText.component("XLR " + d.channel));
        }
    }

    @Override
    protected void drawBackground(GuiGraphicsExtractor g, int mx, int my, float partial) {
        baseBackground(g, mx, my, partial);
        int x = leftPos;
        int y = topPos;

        // The background is drawn in absolute screen coordinates, unlike the labels.
        g.fill(x, y, x + 360, y + 308, 0xff111720);
        g.fill(x + 4, y + 4, x + 356, y + 23, 0xff303d4e);

        for (int i = 0; i < 2; i++) {
            int a = x + 8 + i * 184;
            int color = i == 0 ? 0xff4ad6f0 : 0xffffaf50;

            g.fill(a, y + 28, a + 160, y + 88, 0xff202c3a);
            g.fill(a, y + 28, a + 160, y + 30, color);
            g.fill(a + 28, y + 43, a + 48, y + 63, 0xff090d13);
        }

        // Frames every menu slot, deck and inventory alike.
        for (Slot slot : menu.slots) {
            g.fill(x + slot.x - 1, y + slot.y - 1, x + slot.x + 17, y + slot.y + 17, 0xff090d13);
            g.fill(x + slot.x, y + slot.y, x + slot.x + 16, y + slot.y + 16, 0xff495666);
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mx, int my) {
        g.text(font, UiText.t("CLUBLIGHTS / DUAL VINYL DECK"), 10, 10, 0xffffffff, false);
        MusicDeskEntity d = desk();

        for (int i = 0; i < 2; i++) {
            int x = 10 + i * 184;
            int color = i == 0 ? 0xff4ad6f0 : 0xffffaf50;

            g.text(font, UiText.t(i == 0 ? "DECK A / LINKS" : "DECK B / RECHTS"), x + 4, 33, color, false);

            ItemStack disc = menu.slots.get(i).getItem();
            String name = disc.isEmpty() ? "Keine Platte" : disc.getHoverName().getString();

            g.text(font, font.plainSubstrByWidth(disc.isEmpty() ? UiText.t(name) : name, 100), x + 53, 48,
                    0xffe7eef7, false);

            // Only the first playback of the deck's session is shown.
            List<MusicClient.Playback> playing =
                    d == null ? List.of() : MusicClient.playbackSession(d.session(i));
            // Without playback the status is EMPTY, a loading text while a pressed disc's media is
            // not yet available, or otherwise READY. While playing it shows elapsed and total time
            // as mm:ss, so 125 s shows 02:05.
            String status = playing.isEmpty()
                    ? disc.isEmpty() ? "EMPTY" : !PressedDisc.id(disc).isEmpty()
                            && !MediaClient.available(PressedDisc.id(disc)) ? "LAEDT ..." : "READY"
                    : String.format(Locale.ROOT, "%02d:%02d / %02d:%02d",
                            (int) playing.getFirst().seconds() / 60,
                            (int) playing.getFirst().seconds() % 60,
                            (int) playing.getFirst().duration() / 60,
                            (int) playing.getFirst().duration() % 60);

            g.text(font, UiText.t(status), x + 53, 61, 0xffadbcca, false);

            int[] waveform = DeckWaveforms.get(disc);

            if (waveform != null) {
                for (int n = 0; n < 160; n++) {
                    // Samples from 0 to 255 scale to a half-height of 1 to 6 pixels around y 79.
                    int height = Math.max(1, waveform[n] * 6 / 255);
                    g.fill(x + n, 79 - height, x + n + 1, 79 + height, color);
                }

                if (!playing.isEmpty()) {
                    MusicClient.Playback track = playing.getFirst();
                    // The playhead spans 160 pixels and is clamped to the last column; 45 s of 180
                    // s lands on column 40.
                    int marker = (int) Math.clamp(track.seconds() / track.duration() * 160,
                            0, 159);

                    g.fill(x + marker, 71, x + marker + 1, 87, 0xffffffff);
                }
            } else {
                // Without waveform data, a flat line marks the deck.
                g.fill(x, 79, x + 160, 80, color);
            }
        }

        g.text(font, UiText.t("Inventar"), 100, 213, 0xffced7e1, false);
    }
}
