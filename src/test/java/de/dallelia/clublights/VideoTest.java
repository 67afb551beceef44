/*
 * The tests build video and media machines through Game.run lines and then read block entity
 * fields directly, on the server through at or on the client level. playingWall builds one shared
 * wall of desk, receiver and panels once per run, guarded by a static flag under synchronized, and
 * several tests read it at DESK, RECEIVER and PANEL after others have changed what it plays. Other
 * tests build in places of their own so their blocks do not meet. Media tests write a generated
 * tone into the server library or the client import folder, then tick in a bounded loop until the
 * server or client work finishes.
 */
package de.dallelia.clublights;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dallelia.clublights.client.MediaClient;
import de.dallelia.clublights.client.VideoClient;
import de.dallelia.clublights.client.VideoTextures;
import de.dallelia.clublights.client.VideoVisuals;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;

// Video desk, receiver and panels, blank machine and record press, disc shelf and case.
// Everything is built in x -40..40, z -540..-500.
class VideoTest {
    /**
     * The shared wall's video desk, receiver and one panel, each one above the ground block it was
     * placed on.
     */
    private static final BlockPos DESK = new BlockPos(4, 1, -521), RECEIVER = new BlockPos(6, 1, -521), PANEL = new BlockPos(5, 1, -522);
    /**
     * Set once playingWall has started building, so later calls skip the build.
     */
    private static boolean wallBuilt;

    private static ServerPlayer player() {
        // The server's player object for the client player's UUID, so items put in its hand are
        // what the server sees on use.
        return MinecraftServer.current().getPlayerList().getPlayer(Minecraft.getInstance().player.getUUID());
    }

    /**
     * type.cast fails with ClassCastException for a block entity of another type and returns null
     * where there is none.
     */
    private static <T extends BlockEntity> T at(Class<T> type, BlockPos pos) { return type.cast(Game.level().getBlockEntity(pos)); }

    // A generator with coal at x, z and the lines that place it.
    private static List<String> generator(int x, int z) {
        // Placed against the top face of the ground at y 0, then opened at y 1 to put coal in slot
        // 0; the list is mutable so callers append their own lines.
        return new ArrayList<>(List.of("use " + x + " 0 " + z + " up clublights:club_generator", "use " + x + " 1 " + z,
                "click 0 minecraft:coal"));
    }

    // The test tone as a song of its own, written to the file.
    private static Path tone(Path file, String name) throws IOException {
        Files.createDirectories(file.getParent());
        // The bytes from Game.tone are written as the file, and the written path is returned.
        return Files.write(file, Game.tone(name));
    }

    // Generator, a cable with power, DMX (to the music desk) and HDMI (to the receiver), a music desk playing a disc on
    // channel 1, a video desk and a receiver behind a 3 x 2 panel wall, all switched on and booted.
    private static synchronized void playingWall() {
        if (wallBuilt) return;
        // The flag is set before building, so a build that fails is not tried again by later
        // tests.
        wallBuilt = true;
        List<String> lines = generator(0, -520);
        // Power runs along all six cable positions, DMX only on x 1 to 4 and HDMI only on x 4 to
        // 6, each lane added at the same positions.
        for (int x = 1; x <= 6; x++) lines.add("use " + x + " 0 -520 up clublights:power_cable");
        for (int x = 1; x <= 4; x++) lines.add("use " + x + " 1 -520 up clublights:dmx_cable");
        for (int x = 4; x <= 6; x++) lines.add("use " + x + " 1 -520 up clublights:hdmi_cable");
        lines.addAll(List.of("use 2 0 -521 up clublights:music_desk", "use 4 0 -521 up clublights:video_desk",
                "use 6 0 -521 up clublights:video_receiver"));
        for (int y = 0; y <= 1; y++)
            for (int x = 5; x <= 7; x++) lines.add("use " + x + " " + y + " -522 up clublights:video_panel");
        // The disc goes into the music desk, sneak-use switches on the video desk and receiver,
        // 100 ticks let them boot, and then the music desk's screen is opened for button 1 and 600
        // ticks of play.
        lines.addAll(List.of("use 2 1 -521 minecraft:music_disc_cat", "use 4 1 -521 sneak", "use 6 1 -521 sneak", "tick 100",
                "use 2 1 -521", "button 1", "tick 600"));
        Game.run(lines.toArray(String[]::new));
    }

    @Test
    void videoDeskScreenSetsChannelsBrightnessVisualAndStyle() {
        String out = Game.run("use -10 0 -505 up clublights:video_desk", "use -10 1 -505");
        assertTrue(out.contains("screen: \"Video Desk\" (VideoScreen)"), out);
        // Fields are set by number: 1 is first channel, 3 last, 4 the music channel and 2
        // brightness, as the list checked below shows.
        out = Game.run("type 1 3", "type 3 7", "type 4 5", "type 2 60", "press Save", "press Style: bars and wave", "tick 1",
                "press Music visual: On", "tick 1", "screen");
        assertTrue(out.contains("text: Saved.") && out.contains("\"Style: level meter\"") && out.contains("\"Music visual: Off\""), out);
        VideoEntity desk = at(VideoEntity.class, new BlockPos(-10, 1, -505));
        // Style pressed from "bars and wave" shows "level meter", stored as visualStyle 1; the
        // visual pressed from On is Off.
        assertEquals(List.of(3, 7, 5, 60, 1), List.of(desk.first, desk.last, desk.music, desk.brightness, desk.visualStyle));
        assertFalse(desk.visual);
    }

    // Client checks of the form and the receiver's own form, reached through a panel of its wall.
    @Test
    void receiverFormThroughPanelAndInvalidInput() {
        String out = Game.run("use -14 0 -505 up clublights:video_panel", "use -14 1 -505");
        // A panel with no receiver refuses the use and opens no screen.
        assertTrue(out.contains("block with item FAIL") && !out.contains("screen:"), "a panel without receiver: " + out);
        // The receiver is placed beside the panel, and 5 ticks let it take the panel into its wall
        // before the panel is used again.
        out = Game.run("use -14 0 -506 up clublights:video_receiver", "tick 5", "use -14 1 -505");
        assertTrue(out.contains("screen: \"Video Receiver\" (VideoScreen)"), out);
        VideoEntity receiver = at(VideoEntity.class, new BlockPos(-14, 1, -506));
        // A brightness of 101 is rejected, and nothing is saved: first stays at 1 though 9 was
        // typed.
        out = Game.run("type 1 9", "type 2 101", "press Save", "screen");
        assertTrue(out.contains("text: Invalid settings."), out);
        assertEquals(1, receiver.first);
        Game.run("type 2 80", "press Save", "use -14 1 -505 sneak", "tick 1");
        // With a valid brightness both saves go through, and last follows first to 9 as it was
        // never typed.
        assertEquals(List.of(9, 9, 80), List.of(receiver.first, receiver.last, receiver.brightness));
        assertTrue(receiver.on, "sneak-use on the panel switches its receiver");
    }

    @Test
    void wallShowsTheMusicVisualOverHdmi() {
        playingWall();
        VideoEntity desk = at(VideoEntity.class, DESK), receiver = at(VideoEntity.class, RECEIVER), panel = at(VideoEntity.class, PANEL);
        assertEquals("video.ready", desk.status);
        // View 6 is the one shown while the music visual plays.
        assertEquals(6, desk.view);
        assertEquals(40, desk.energy, "a jukebox disc has no analysis");
        assertEquals(6, receiver.view, receiver.status);
        // The receiver stores its source desk as the packed long of the desk's position.
        assertEquals(DESK.asLong(), receiver.sourcePos);
        assertEquals(List.of(3, 2), List.of(receiver.wallWidth, receiver.wallHeight));
        assertEquals(RECEIVER, panel.receiver);
        assertEquals(List.of(2, 1), List.of(panel.tileX, panel.tileY));
        double position = receiver.position;
        Game.run("tick 20");
        // 20 ticks advance the picture's position by exactly 1.0, one second of the song.
        assertEquals(position + 1.0, receiver.position, 1e-9, "the picture follows the song");
    }

    // A pressed MP3 disc: the visual takes energy and spectrum from the song's analysis (a jukebox disc has none).
    @Test
    void visualFollowsTheAnalysedSong() throws Exception {
        playingWall();
        MediaServer media = MediaServer.get(MinecraftServer.current());
        Path file = tone(media.library().root().resolve("vid-visual.mp3"), "vid visual");
        // The song is added under its MP3 hash, and prepare is awaited for up to 60 seconds before
        // the disc is made.
        MediaLibrary.Song song = media.library().install(file, Mp3Info.hash(file), "vid visual.mp3", Files.size(file));
        media.prepare(song.id()).get(60, TimeUnit.SECONDS);
        player().setItemInHand(InteractionHand.MAIN_HAND, PressedDisc.create(song.id(), "vid visual"));
        // The desk's east half is deck A; the jukebox disc plays on deck B.
        Game.run("use 3 1 -521 clublights:custom_record", "use 2 1 -521", "button 3", "button 0");
        VideoEntity desk = at(VideoEntity.class, DESK), receiver = at(VideoEntity.class, RECEIVER);
        // Up to 60 rounds of 5 ticks, stopping as soon as the desk shows the visual with an energy
        // other than the jukebox's 40.
        for (int i = 0; i < 60 && !(desk.view == 6 && desk.energy != 40); i++) Game.run("tick 5");
        assertEquals(6, desk.view, desk.status);
        assertTrue(desk.energy != 40 && Arrays.stream(desk.spectrum).anyMatch(v -> v > 0), "energy " + desk.energy);
        Game.run("tick 5");
        // Five more ticks let the receiver take the desk's spectrum over HDMI.
        assertTrue(Arrays.stream(receiver.spectrum).anyMatch(v -> v > 0), "the wall gets the song's spectrum");
        // The buttons switch play back to the jukebox disc, which must show view 6 on the receiver
        // again.
        Game.run("use 2 1 -521", "button 2", "button 1", "tick 60");
        assertEquals(6, receiver.view, "the jukebox disc plays again");
    }

    // The receiver's status without power, without a complete wall and without a desk on its channel.
    @Test
    void receiverReportsWhatItLacks() {
        Game.run("use -20 0 -515 up clublights:video_receiver", "use -20 1 -515 sneak", "tick 5");
        VideoEntity receiver = at(VideoEntity.class, new BlockPos(-20, 1, -515));
        // Switched on with no power the receiver reports no_power; each later step removes one
        // lack.
        assertEquals("video.no_power", receiver.status);
        List<String> lines = generator(-22, -515);
        lines.addAll(List.of("use -21 0 -515 up clublights:power_cable", "tick 10"));
        Game.run(lines.toArray(String[]::new));
        assertEquals("video.no_panels", receiver.status);
        Game.run("use -20 0 -516 up clublights:video_panel", "use -21 0 -516 up clublights:video_panel", "use -21 1 -516 up clublights:video_panel", "tick 10");
        // Three panels make no rectangle, shown as view 7; the fourth panel completes a 2 x 2
        // wall.
        assertEquals("video.rectangle", receiver.status);
        assertEquals(7, receiver.view);
        Game.run("use -20 1 -516 up clublights:video_panel", "tick 200");
        assertEquals("video.no_signal", receiver.status);
        // With a complete wall but no desk on its channel, the receiver reports no_signal after
        // 200 ticks, shown as view 2.
        assertEquals(2, receiver.view);
    }

    @Test
    void videoLibraryIsRefusedAsComingSoon() throws IOException {
        Game.run("use -10 0 -510 up clublights:video_desk", "use -10 1 -510");
        BlockPos desk = new BlockPos(-10, 1, -510);
        Path root = VideoServer.get(MinecraftServer.current()).library.root();
        // The status is cleared before each call, so the check sees only what that call set.
        VideoClient.status = "";
        VideoClient.list(desk);
        assertEquals("video.coming_soon", VideoClient.status);
        VideoClient.status = "";
        // An upload request with a 64-character id for a 1000-byte clip is refused the same way as
        // the list.
        VideoClient.send(VideoPacket.message(VideoPacket.UPLOAD, desk, "a".repeat(64), "clip.mp4", 1000, 0));
        assertEquals("video.coming_soon", VideoClient.status);
        // The server's video library folder must hold no file starting with "upload-", so nothing
        // was started for the refused upload.
        try (Stream<Path> files = Files.list(root)) {
            assertTrue(files.noneMatch(p -> p.getFileName().toString().startsWith("upload-")), "no upload was begun");
        }
        VideoClient.control(desk, 2, "", "", 0);
        assertEquals("Coming soon", VideoClient.status, "manual playback is refused too");
        assertTrue(Game.run("screen").contains("text: Coming soon"));
    }

    @Test
    void clientDrawsTheWallPicture() {
        playingWall();
        Game.run("tick 5");
        // The client level's receiver, not the server's, is read, since the picture is drawn from
        // the client copy.
        VideoEntity receiver = (VideoEntity) Minecraft.getInstance().level.getBlockEntity(RECEIVER);
        assertEquals(6, receiver.view, "the client copy follows the receiver");
        double now = Minecraft.getInstance().level.getGameTime();
        VideoTextures.Frame frame = VideoVisuals.frame(receiver, now);
        assertNotNull(frame);
        // The frame is 640 by 360 pixels.
        assertEquals(List.of(640, 360), List.of(frame.width(), frame.height()));
        BufferedImage image = VideoVisuals.draw(receiver, now);
        Set<Integer> colours = new HashSet<>();
        for (int y = 0; y < image.getHeight(); y += 4)
            for (int x = 0; x < image.getWidth(); x += 4) colours.add(image.getRGB(x, y) & 0xFFFFFF);
        assertTrue(colours.size() > 2, "the visual draws more than a blank screen: " + colours);
    }

    // A disc of a song the client does not have yet: the client downloads it and shows the progress.
    @Test
    void downloadOverlayShowsMusicDownload() throws IOException, InterruptedException {
        Path file = tone(MediaServer.get(MinecraftServer.current()).library().root().resolve("vid-remote.mp3"), "vid remote");
        MediaLibrary.Song song = MediaServer.get(MinecraftServer.current()).library().install(file, Mp3Info.hash(file),
                "vid remote.mp3", Files.size(file));
        // The client keeps downloaded songs under the game folder as the song id with ".mp3".
        Path cached = FMLPaths.GAMEDIR.get().resolve("clublights/music-cache/" + song.id() + ".mp3");
        Game.run("tick 1", "use -10 0 -530 up clublights:music_desk");
        player().setItemInHand(InteractionHand.MAIN_HAND, PressedDisc.create(song.id(), "vid remote"));
        Game.run("use -10 1 -530 clublights:custom_record");
        Set<String> shown = new HashSet<>();
        // Up to 300 ticks, stopping once the cached file exists and the download progress is
        // negative; the short sleep gives the download time between ticks.
        for (int i = 0; i < 300 && !(Files.isRegularFile(cached) && MediaClient.downloadProgress() < 0); i++) {
            Game.run("tick 1");
            var message = Minecraft.getInstance().gui.hud.overlayMessage();
            if (message != null) shown.add(message.getString());
            Thread.sleep(5);
        }
        assertTrue(shown.stream().anyMatch(s -> s.startsWith("Download in progress - ")), String.valueOf(shown));
        assertTrue(Files.isRegularFile(cached), "the song was downloaded");
        Game.run("tick 1");
        // One more tick after the download clears the overlay text to an empty string.
        assertEquals("", Minecraft.getInstance().gui.hud.overlayMessage().getString(), "the overlay is cleared when done");
    }

    @Test
    void blankMachineMakesABlankFromCoalAndSlime() {
        List<String> lines = generator(10, -530);
        lines.addAll(List.of("use 11 0 -530 up clublights:power_cable", "use 12 0 -530 up clublights:blank_machine", "use 12 1 -530",
                "button 0"));
        String out = Game.run(lines.toArray(String[]::new));
        // Starting with empty inputs is refused with a message asking for coal and slime ball.
        assertTrue(out.contains("Kohle und Schleimball einlegen.") && out.contains("refused"), out);
        // Coal clicked into slot 1 and slime into slot 0 stay on the cursor; charcoal in slot 0
        // and slime in slot 1 are taken, and 201 ticks finish the blank before slot 2 is clicked.
        out = Game.run("click 1 minecraft:coal", "click 0 minecraft:slime_ball", "click 0 minecraft:charcoal",
                "click 1 minecraft:slime_ball", "tick 2", "press Rohling herstellen", "tick 201", "click 2");
        assertTrue(out.contains("slot 1: nothing; cursor: 1 minecraft:coal") && out.contains("slot 0: nothing; cursor: 1 minecraft:slime_ball"),
                "each slot takes only its material: " + out);
        assertTrue(out.contains("slot 2: nothing; cursor: 1 clublights:record_blank"), out);
        UtilityEntity machine = at(UtilityEntity.class, new BlockPos(12, 1, -530));
        // Both inputs are empty after the run, so one charcoal and one slime ball were used for
        // one blank.
        assertTrue(machine.inputA.isEmpty() && machine.inputB.isEmpty(), "one charcoal and one slime ball used");
    }

    @Test
    void recordPressPressesAnImportedSong() throws IOException, InterruptedException {
        // The tone is written into the client's import folder, and its hash is the id the server
        // catalog must later list.
        Path mp3 = tone(MediaClient.imports().resolve("vid/press.mp3"), "vid press");
        String id = Mp3Info.hash(mp3);
        List<String> lines = generator(10, -535);
        lines.addAll(List.of("use 11 0 -535 up clublights:record_press", "tick 1", "use 11 1 -535", "button 0"));
        String out = Game.run(lines.toArray(String[]::new));
        // Pressing without a blank is refused with a message asking for one.
        assertTrue(out.contains("Rohling einlegen.") && out.contains("refused"), out);
        // The typed text filters the imports, the source switches from server to local, and "+"
        // sends the file.
        Game.run("type 2 vid/press", "press Server / Lokal", "tick 1", "press + vid/press.mp3");
        // Up to 300 ticks until the client catalog lists the song's id, with a short sleep for the
        // upload between ticks.
        for (int i = 0; i < 300 && MediaClient.catalog.stream().noneMatch(s -> s.id().equals(id)); i++) {
            Game.run("tick 1");
            Thread.sleep(5);
        }
        // The song is chosen, the disc named "vid record", a blank put in slot 0, and 401 ticks
        // let the press finish.
        out = Game.run("tick 1", "press vid/press.mp3", "type 1 vid record", "click 0 clublights:record_blank", "tick 1",
                "press Platte pressen", "tick 401", "screen");
        assertTrue(out.contains("Fertig / Ausgabe entnehmen"), out);
        UtilityEntity press = at(UtilityEntity.class, new BlockPos(11, 1, -535));
        // The pressed disc carries the song's hash as its id and the typed name as its hover name.
        assertEquals(id, PressedDisc.id(press.output));
        assertEquals("vid record", press.output.getHoverName().getString());
        assertTrue(Game.run("click 2").contains("cursor: 1 clublights:custom_record"));
    }

    @Test
    void discShelfAndDiscCaseStoreDiscs() {
        BlockPos pos = new BlockPos(20, 1, -530);
        String out = Game.run("use 20 0 -530 up clublights:disc_shelf", "use 20 1 -530 south minecraft:music_disc_cat",
                "use 20 1 -530 south minecraft:music_disc_13");
        DiscShelfEntity shelf = at(DiscShelfEntity.class, pos);
        // Slot 4 is the compartment looked at when clicking from the south; the second disc is
        // refused as that compartment is already taken.
        assertTrue(shelf.getItem(4).is(Items.MUSIC_DISC_CAT), "a click fills the compartment looked at");
        assertTrue(out.contains("Dieses Fach ist belegt."), out);
        // In the screen, disc 13 goes into slot 0 while stone is refused in slot 1, leaving 2 of
        // the 10 compartments filled.
        out = Game.run("use 20 1 -530 south", "click 0 minecraft:music_disc_13", "click 1 minecraft:stone", "screen");
        assertTrue(out.contains("screen: \"Disc Shelf\"") && out.contains("text: 2 / 10"), out);
        assertTrue(shelf.getItem(0).is(Items.MUSIC_DISC_13) && shelf.getItem(1).isEmpty());
        // Sneak-use on the same spot takes the disc out of slot 4 into the player's hand.
        out = Game.run("use 20 1 -530 south sneak");
        assertTrue(shelf.getItem(4).isEmpty() && out.contains("now holding 1 minecraft:music_disc_cat"), out);

        // Using the held case opens its screen, and the disc clicked into slot 5 makes 1 of 32.
        out = Game.run("use 20 0 -528 up clublights:disc_case", "click 5 minecraft:music_disc_cat", "screen");
        assertTrue(out.contains("screen: \"Disc Case\"") && out.contains("text: 1 / 32"), out);
        ItemStack held = player().getMainHandItem();
        NonNullList<ItemStack> stored = NonNullList.withSize(32, ItemStack.EMPTY);
        // The case keeps its discs in its container component, copied here into a 32-slot list to
        // check slot 5.
        held.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(stored);
        assertTrue(stored.get(5).is(Items.MUSIC_DISC_CAT), "the disc is kept in the case");
        // The menu lists the 32 case slots, then 27 inventory slots, then the hotbar, so hotbar
        // slot 0 is menu slot 59.
        int caseSlot = 32 + 27 + player().getInventory().getSelectedSlot();
        // Clicking the slot that holds the open case leaves it there and nothing on the cursor.
        assertTrue(Game.run("click " + caseSlot).contains("slot " + caseSlot + ": 1 clublights:disc_case; cursor: nothing"), "the open case stays put");
    }
}
