/*
 * Integration tests drive one running game through Game.run console commands (placing and using
 * blocks, typing, pressing screen buttons, ticking) and then check block states, block entity
 * fields, the text dump of "data", and the client's MusicClient and MediaClient state. The rig
 * helper builds the same powered desk and PA setup for several tests, each at its own x offset so
 * that builds never overlap in the shared world. The media tests write files under the game
 * directory, go through the MediaServer library, and wait on asynchronous import, download and
 * analysis with Game.until. The game is launched once for the class, and every test uses the same
 * console player and its client.
 */
package de.dallelia.clublights;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import de.dallelia.clublights.client.DeckWaveforms;
import de.dallelia.clublights.client.MediaClient;
import de.dallelia.clublights.client.MusicClient;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Speakers, music desk, music bus, MP3 import, download, analysis and playback, run from the console.
// Everything is built in x -40..40, z -440..-400.
class AudioTest {

    /**
     * Runs once before any test; all tests share the world, server and client player it starts.
     */
    @BeforeAll
    static void start() { Game.launcher(); }

    /**
     * Finds the server-side player with the same UUID as the client's local player, so tests can
     * set held items, send packets or post events for the player the client controls; a client
     * player must exist at the time of the call.
     */
    private static ServerPlayer player() {
        return MinecraftServer.current().getPlayerList().getPlayer(Minecraft.getInstance().player.getUUID());
    }

    // A powered audio rig: generator (x, z-1), a power + XLR cable run x..x+3 at z, the music desk at
    // (x, z+1) with its wing at x+1 (deck A) and a PA at (x+3, z+1). All on XLR channel 1.
    private static void rig(int x, int z) {
        // The generator lands one block behind the cable run; the second use opens it and the
        // click gives it coal, so the rig has power.
        Game.run("use " + x + " 0 " + (z - 1) + " up clublights:club_generator", "use " + x + " 1 " + (z - 1), "click 0 minecraft:coal");
        // Four columns, x to x+3: the power cable is placed by clicking y 0 and the audio cable on
        // top of it, so the desk at (x, z+1) touches the run at x and the PA at (x+3, z+1) touches
        // it at x+3.
        for (int i = 0; i < 4; i++)
            Game.run("use " + (x + i) + " 0 " + z + " up clublights:power_cable", "use " + (x + i) + " 1 " + z + " up clublights:audio_cable");
        // The five ticks let the new blocks take their state before the caller goes on.
        Game.run("use " + x + " 0 " + (z + 1) + " up clublights:music_desk", "use " + (x + 3) + " 0 " + (z + 1) + " up clublights:pa_speaker", "tick 5");
    }

    /**
     * Returns the console's dump of the block entity at that position; tests search it for fields
     * such as xlr_channel:7.
     */
    private static String data(int x, int y, int z) { return Game.run("data " + x + " " + y + " " + z); }

    /**
     * Class.cast returns null for an empty position and throws ClassCastException if the block
     * entity is of another type.
     */
    private static <T> T entity(int x, int y, int z, Class<T> type) { return type.cast(Game.level().getBlockEntity(new BlockPos(x, y, z))); }

    private static BlockState state(int x, int y, int z) { return Game.level().getBlockState(new BlockPos(x, y, z)); }

    @Test
    void speakersStandHangAndDrawPowerOnTheirChannel() {
        // The rig spans x -38 to -35, well clear of the other tests' rigs.
        int x = -38, z = -436;
        rig(x, z);
        // The array's base sits at (x+2, z+1), between deck A's wing at x+1 and the PA at x+3, so
        // it touches the cable run.
        Game.run("use " + (x + 2) + " 0 " + (z + 1) + " up clublights:line_array_3");
        // Standing segments count up from the base: PART 0 at y 1, PART 2 at y 3.
        for (int part = 0; part < 3; part++) {
            BlockState segment = state(x + 2, 1 + part, z + 1);
            assertTrue(segment.getBlock() instanceof AudioBlock && segment.getValue(AudioBlock.PART) == part
                    && !segment.getValue(AudioBlock.HANGING), "standing segment " + part + ": " + segment);
        }
        // The top segment opens the speaker screen of the base; SET sends the typed XLR channel.
        String screen = Game.run("use " + (x + 2) + " 3 " + (z + 1), "type 1 7", "press SET", "tick 1");
        assertTrue(screen.contains("XLR SPEAKER"), screen);
        // The channel was typed on the top segment's screen but is stored on the base at y 1.
        assertTrue(data(x + 2, 1, z + 1).contains("xlr_channel:7"));

        // Puts a disc into deck A on the wing, opens the desk and starts it, on the desk's channel
        // 1.
        Game.run("use " + (x + 1) + " 1 " + (z + 1) + " minecraft:music_disc_cat", "use " + x + " 1 " + (z + 1), "press PLAY", "tick 10");
        AudioDeviceEntity pa = entity(x + 3, 1, z + 1, AudioDeviceEntity.class), array = entity(x + 2, 1, z + 1, AudioDeviceEntity.class);
        assertTrue(pa.power.powered && pa.power.consumed == 8, "the PA on the playing channel draws 8 FE a tick: " + pa.power.consumed);
        assertEquals(0, array.power.consumed, "the array on channel 7 stays idle");
        Game.run("use " + (x + 2) + " 1 " + (z + 1), "type 1 1", "press SET", "tick 10");
        // Three segments at the PA's rate: 3 × 8 = 24 FE a tick.
        assertEquals(24, array.power.consumed, "three segments on the playing channel draw 24 FE a tick");
        Game.run("use " + x + " 1 " + (z + 1), "press STOP", "tick 10");
        assertEquals(0, pa.power.consumed, "nothing is drawn once the desk stops");

        // Clicking the underside of a block hangs an array below it; breaking any segment takes all.
        Game.run("use -32 8 -432 up clublights:truss", "use -32 8 -432 down clublights:line_array_5");
        for (int part = 0; part < 5; part++) {
            // Hanging segments count down from the block they hang from: PART 0 at y 7 under the
            // truss, PART 4 at y 3.
            BlockState segment = state(-32, 7 - part, -432);
            assertTrue(segment.getBlock() instanceof AudioBlock && segment.getValue(AudioBlock.PART) == part
                    && segment.getValue(AudioBlock.HANGING), "hanging segment " + part + ": " + segment);
        }
        // Breaking the middle segment (PART 2) must clear y 3 to 7.
        Game.run("break -32 5 -432");
        for (int y = 3; y <= 7; y++) assertTrue(state(-32, y, -432).isAir(), "segment at y " + y + " removed");
        // A standing array may end on the highest build layer (y 319), not above it.
        Game.run("use -30 317 -432 up clublights:line_array_3", "use -28 318 -432 up clublights:line_array_3");
        assertTrue(state(-30, 319, -432).getBlock() instanceof AudioBlock, "top segment on the highest layer");
        // The second array would run past y 319, so its placement is refused and this cell stays
        // empty.
        assertTrue(state(-28, 318, -432).isAir(), "no array reaches past the highest layer");
    }

    @Test
    void musicDeskTakesDiscsBootsAndFollowsItsControls() {
        // Ten blocks east of the first test's rig.
        int x = -28, z = -436;
        String desk = x + " 1 " + (z + 1);
        rig(x, z);
        // The wing is deck A, the centre deck B; a full deck refuses another disc.
        Game.run("use " + (x + 1) + " 1 " + (z + 1) + " minecraft:music_disc_cat", "use " + desk + " minecraft:music_disc_13");
        String tag = data(x, 1, z + 1);
        assertTrue(tag.contains("disc:{id:\"minecraft:music_disc_cat\"}") && tag.contains("disc_b:{id:\"minecraft:music_disc_13\"}"), tag);
        assertTrue(Game.run("use " + desk + " minecraft:music_disc_cat").contains("[overlay] In diesem Deck liegt bereits eine Schallplatte."));

        // Sneaking switches it off; switched on again it boots for 80 ticks before its menu opens.
        Game.run("use " + desk + " sneak");
        assertTrue(data(x, 1, z + 1).contains("console_on:0b"));
        assertTrue(Game.run("use " + desk).contains("The console is still starting up."));
        // The second sneak switches the desk on; 70 plus 10 ticks makes the 80-tick boot.
        Game.run("use " + desk + " sneak", "tick 70");
        assertTrue(Game.run("use " + desk).contains("The console is still starting up."), "still booting after 70 ticks");
        Game.run("tick 10");
        assertTrue(Game.run("use " + desk).contains("screen: \"ClubLights / DJ Vinyl\" (MusicDeskScreen)"));

        MusicDeskEntity entity = entity(x, 1, z + 1, MusicDeskEntity.class);
        Game.run("press PLAY", "tick 60");
        assertTrue(MusicBus.get(Game.level()).using(Game.level(), entity.getBlockPos()), "deck A plays");
        // A click into deck A's waveform strip seeks (AudioControl 13): a new session replaces the old one.
        long before = entity.sessionA;
        AbstractWidget play = widget("PLAY");
        // The click lands 80 pixels right of the PLAY button's left edge and 14 above its top (−94
        // + 80), which is where the test expects deck A's waveform strip.
        Minecraft.getInstance().screen().mouseClicked(new MouseButtonEvent(play.getX() + 80, play.getY() - 94 + 80, new MouseButtonInfo(0, 0)), false);
        Game.run("tick 1");
        assertTrue(entity.sessionA != before && MusicBus.get(Game.level()).hasSession(Game.level(), entity.getBlockPos(), entity.sessionA), "seek gave a new session");
        // Buttons are found by their current label; the check below expects auto_mix on and
        // mix_seconds 12 after these presses.
        Game.run("button 1", "press AUTOMIX OFF", "press FADE 8s");
        tag = data(x, 1, z + 1);
        assertTrue(entity.sessionB != 0 && MusicBus.get(Game.level()).hasSession(Game.level(), entity.getBlockPos(), entity.sessionA)
                && tag.contains("auto_mix:1b") && tag.contains("mix_seconds:12"), tag);
        // Faders send AudioControl 10-12: deck volume and the crossfader, which switches to a manual mix.
        slide("VOL A", .25);
        slide("A < MIX > B", 1);
        tag = data(x, 1, z + 1);
        assertTrue(tag.contains("volume_a:25") && tag.contains("crossfade:100") && tag.contains("manual_mix:1b") && tag.contains("auto_mix:0b"), tag);
        // Another XLR channel stops playback; eject drops deck A's disc.
        Game.run("press +");
        tag = data(x, 1, z + 1);
        assertTrue(tag.contains("xlr_channel:2") && entity.sessionA == 0 && entity.sessionB == 0, tag);
        // Back to channel 1, then deck A's disc is ejected while deck B keeps its own.
        Game.run("press -", "press EJECT");
        tag = data(x, 1, z + 1);
        assertTrue(tag.contains("xlr_channel:1") && !tag.contains("disc:{") && tag.contains("disc_b:{"), tag);
    }

    @Test
    void musicBusLeadsInCrossfadesAndSurvivesPowerLoss() {
        // The rig spans x -18 to -15.
        int x = -18, z = -436;
        String desk = x + " 1 " + (z + 1);
        rig(x, z);
        MusicDeskEntity entity = entity(x, 1, z + 1, MusicDeskEntity.class);
        Game.run("use " + (x + 1) + " 1 " + (z + 1) + " minecraft:music_disc_cat", "use " + desk + " minecraft:music_disc_13", "use " + desk, "press PLAY", "tick 2");
        long a = entity.sessionA;
        // After only two ticks the bus already uses the desk but the client has no playback for
        // the session yet.
        assertTrue(MusicBus.get(Game.level()).using(Game.level(), entity.getBlockPos()) && MusicClient.playbackSession(a).isEmpty(), "two seconds of lead-in");
        // 57 ticks after PLAY, the lead-in is over.
        Game.run("tick 55");
        assertEquals(1.0, gain(a), 1e-6, "deck A plays at full gain");

        // Deck B crossfades over 8 s; no new start is taken while the fade runs.
        Game.run("button 1", "tick 120");
        long b = entity.sessionB;
        assertTrue(gain(a) > 0 && gain(a) < 1 && gain(b) > 0 && gain(b) < 1, "both decks audible mid-fade: " + gain(a) + " / " + gain(b));
        assertTrue(Game.run("press PLAY").contains("[overlay] Uebergang laeuft noch. Kurz warten."));
        // 220 ticks after deck B started, past the 160 ticks of an 8 s fade.
        Game.run("tick 100");
        assertTrue(!MusicBus.get(Game.level()).hasSession(Game.level(), entity.getBlockPos(), a) && gain(b) == 1.0, "deck A faded out");

        // A second desk on the same cable circuit can't take the busy XLR channel.
        Game.run("use " + (x + 2) + " 0 " + (z - 1) + " up clublights:music_desk", "tick 5", "use " + (x + 2) + " 1 " + (z - 1) + " minecraft:music_disc_cat",
                "use " + (x + 2) + " 1 " + (z - 1));
        assertTrue(Game.run("button 1").contains("XLR-Kanal in diesem Kabelkreis durch anderes Musikpult belegt."));

        // Far from every speaker a player gets no track in its snapshot.
        Game.run("use " + x + " 1 -300", "tick 11");
        assertTrue(MusicClient.playbackSession(b).isEmpty(), "nothing heard 130 blocks away");
        // Back at the desk, the playback position is recorded to compare after the power cut.
        Game.run("use " + desk, "tick 11");
        double heard = MusicClient.playbackSession(b).getFirst().seconds();

        // Without power the desk pauses; power back, it boots and resumes where it stopped.
        Game.run("break " + x + " 1 " + z, "tick 10");
        assertTrue(MusicBus.get(Game.level()).hasSession(Game.level(), entity.getBlockPos(), b) && !MusicBus.get(Game.level()).using(Game.level(), entity.getBlockPos())
                && MusicClient.playbackSession(b).isEmpty(), "paused without power");
        // The cables are put back after 100 ticks; the desk then has to boot again.
        Game.run("tick 100", "use " + x + " 0 " + z + " up clublights:power_cable", "use " + x + " 1 " + z + " up clublights:audio_cable", "tick 60");
        assertTrue(MusicClient.playbackSession(b).isEmpty(), "still booting");
        // 100 ticks after the cable came back, more than the 80-tick boot.
        Game.run("tick 40");
        double resumed = MusicClient.playbackSession(b).getFirst().seconds();
        // The position must have moved on from the one recorded before the cut, yet by less than 4
        // s, so the pause held playback instead of letting it run on.
        assertTrue(resumed > heard && resumed < heard + 4, "resumed at " + resumed + " s after " + heard + " s");
        // Leaves the desk stopped before the test ends.
        Game.run("press STOP", "button 3");
    }

    @Test
    void importOfShortMp3ReachesTheLibraryWithIdAndLength() throws Exception {
        // Game.tone gives a short MP3 for the name; the same bytes are hashed below.
        byte[] mp3 = Game.tone("aud-import");
        Path file = FMLPaths.GAMEDIR.get().resolve("clublights/music/aud/aud-import.mp3");
        Files.createDirectories(file.getParent());
        Files.write(file, mp3);
        // The song id is the lowercase hex of the file's SHA-256, 64 characters; the library must
        // index and store it under exactly this id.
        String id = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(mp3));
        // Places a record press, opens it and switches its list to the local files.
        Game.run("use -6 0 -436 up clublights:record_press", "use -6 1 -436", "press Server / Lokal", "tick 1");
        String local = Game.run("screen");
        // Local files not yet imported are listed with a "+ " prefix.
        assertTrue(local.contains("\"+ aud/aud-import.mp3\""), local);
        Game.run("press + aud/aud-import.mp3");
        // The import runs asynchronously, so the test polls its status until it reports
        // completion.
        Game.until("the import", () -> MediaClient.importStatus().startsWith("Import fertig"));
        MediaLibrary.Song song = MediaServer.get(MinecraftServer.current()).library().require(id);
        // 117 MPEG frames of 576 samples at 22.05 kHz are 3.06 s: 62 ticks, the last one partial.
        assertEquals(62, song.ticks());
        assertEquals("aud/aud-import.mp3", song.title());
        Path root = MediaServer.get(MinecraftServer.current()).library().root();
        assertTrue(Files.readString(root.resolve("library.json")).contains("\"id\":\"" + id + "\""), "indexed in library.json");
        // The stored copy must be byte-identical to the written file.
        assertTrue(Arrays.equals(mp3, Files.readAllBytes(root.resolve(id + ".mp3"))), "stored under its id");
        assertTrue(Game.run("tick 2", "screen").contains("\"aud/aud-import.mp3\""), "listed in the press's server catalog");
    }

    @Test
    void brokenFileIsRefusedAndLogged() throws Exception {
        // An MP4 header with nothing behind it: the decoder fails while opening it.
        Path file = FMLPaths.GAMEDIR.get().resolve("clublights/music/aud/aud-broken.m4a");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "0000ftypM4A broken");
        Game.run("use -10 0 -436 up clublights:record_press", "use -10 1 -436", "press Server / Lokal", "tick 1", "press + aud/aud-broken.m4a");
        // Waits until the client no longer reports an import in progress.
        Game.until("the refusal", () -> !MediaClient.importing());
        assertEquals("Import fehlgeschlagen: aud/aud-broken.m4a / Ungueltige MP3-Datei.", MediaClient.importStatus());
        // The refusal is also appended to the import error log under the game directory.
        assertTrue(Files.readString(FMLPaths.GAMEDIR.get().resolve("clublights/import-errors.log")).contains("aud/aud-broken.m4a / Ungueltige MP3-Datei."));
    }

    @Test
    void chunksOutOfOrderAreRefused() throws Exception {
        Game.run("use -2 0 -436 up clublights:record_press", "use -2 1 -436", "tick 1");
        BlockPos press = new BlockPos(-2, 1, -436);
        // A well-formed 64-character id; no file with this content exists.
        String id = "0a".repeat(32);
        // Uploads are staged in one temp file per player, named by UUID.
        Path temp = MediaServer.get(MinecraftServer.current()).library().root().resolve("upload-" + player().getUUID() + ".tmp");
        // Announces a 200-byte upload.
        MediaClient.send(MediaPacket.message(MediaPacket.UPLOAD, press, id, "aud-order.mp3", 200, 0));
        // The last int is the chunk's offset: this first chunk starts at 0 and brings 100 bytes.
        MediaClient.send(new MediaPacket(MediaPacket.UPLOAD_CHUNK, press, id, "", 200, 0, new byte[100]));
        assertEquals(100, Files.size(temp), "the first chunk is written");
        // The server now expects offset 100, but this chunk claims 0 again, so the whole upload is
        // refused.
        MediaClient.send(new MediaPacket(MediaPacket.UPLOAD_CHUNK, press, id, "", 200, 0, new byte[100]));
        assertEquals("Upload-Reihenfolge ungueltig.", MediaClient.status);
        assertTrue(!Files.exists(temp), "the refused upload is dropped");

        // The client refuses a download chunk that skips ahead and writes nothing of it.
        String other = "0b".repeat(32);
        // Starts a 200-byte download on the client for another id.
        PacketDistributor.sendToPlayer(player(), MediaPacket.message(MediaPacket.DOWNLOAD_BEGIN, BlockPos.ZERO, other, "aud.mp3", 200, 0));
        // The chunk claims offset 100 while the client expects 0.
        PacketDistributor.sendToPlayer(player(), new MediaPacket(MediaPacket.DOWNLOAD_CHUNK, BlockPos.ZERO, other, "", 200, 100, new byte[100]));
        assertEquals("MP3-Fehler: Download-Reihenfolge ungueltig.", MediaClient.status);
        // The .part file exists but stays empty.
        assertEquals(0, Files.size(FMLPaths.GAMEDIR.get().resolve("clublights/music-cache/" + other + ".part")));
        // An ERROR for the same id ends the client's pending download.
        PacketDistributor.sendToPlayer(player(), MediaPacket.message(MediaPacket.ERROR, BlockPos.ZERO, other, "aud done", 0, 0));
    }

    @Test
    void downloadFillsTheMusicCache() throws Exception {
        // The song exists only in the server's library; the client cache does not hold it.
        MediaLibrary.Song song = install("aud-download");
        Path cached = FMLPaths.GAMEDIR.get().resolve("clublights/music-cache/" + song.id() + ".mp3");
        int x = 4, z = -436;
        rig(x, z);
        // A library disc in a deck makes every client near it fetch the song.
        player().setItemInHand(InteractionHand.MAIN_HAND, PressedDisc.create(song.id(), "aud download"));
        Game.run("use " + (x + 1) + " 1 " + (z + 1) + " clublights:custom_record");
        // Polls until the client reports the song in its cache.
        Game.until("the download", () -> MediaClient.available(song.id()));
        Path library = MediaServer.get(MinecraftServer.current()).library().file(song.id());
        assertTrue(Arrays.equals(Files.readAllBytes(library), Files.readAllBytes(cached)), "the cache holds the library file");
        assertTrue(!Files.exists(cached.resolveSibling(song.id() + ".part")), "no partial file left");
        // The server keeps, per player, which songs that player's client reported as ready.
        assertTrue(MediaServer.get(MinecraftServer.current()).ready(player().getUUID(), song.id()), "the client reported the song ready");
    }

    @Test
    void songAnalysisWritesTheShowAndRetriesAfterAFailure() throws Exception {
        MediaLibrary.Song song = install("aud-analysis");
        Path stored = MediaServer.get(MinecraftServer.current()).library().file(song.id());
        byte[] good = Files.readAllBytes(stored);
        // 4096 zero bytes replace the stored song, so the first analysis finds no audio frames;
        // the real bytes are written back after it fails.
        Files.write(stored, new byte[4096]);
        // Opens the press, types the name into field 2, selects the song and asks for a new
        // analysis.
        Game.run("use 12 0 -436 up clublights:record_press", "use 12 1 -436", "type 2 aud-analysis", "tick 1", "press aud-analysis", "press Ja / erneut");
        Game.until("the failed analysis", () -> MediaClient.analysisStatus(song.id()).equals("No playable audio frames."));
        Files.write(stored, good);
        Game.run("press Ja / erneut");
        Game.until("the analysis", () -> MediaClient.analysisStatus(song.id()).startsWith("Complete: ~"));
        // The show is written beside the stored song, named by its id.
        Path show = stored.resolveSibling(song.id() + ".show-v1.json");
        PreparedSongs.Prepared prepared = MediaLibrary.JSON.fromJson(Files.readString(show), PreparedSongs.Prepared.class);
        // The energy profile has one entry per song tick.
        assertTrue(PreparedSongs.valid(prepared) && prepared.profile().energy().length == song.ticks(), "a valid show of one frame per tick");
        assertTrue(Game.run("screen").contains("text: Complete: ~"), "the press shows the result");
        // A new run cancelled after 40 ticks must keep the earlier show on disk.
        Game.run("press Nein / Analyse stoppen", "tick 40");
        assertEquals("Cancelled; previous show retained", MediaClient.analysisStatus(song.id()));
        assertTrue(Files.exists(show));
    }

    @Test
    void analysisMonitorListsAndReanalyses() throws Exception {
        MediaLibrary.Song song = install("aud-monitor");
        // Opens an analysis monitor, filters on the song's name and waits 21 ticks for the list.
        Game.run("use 16 0 -436 up clublights:analysis_monitor", "use 16 1 -436", "type 1 aud-monitor", "tick 21");
        String screen = Game.run("screen");
        // "1–1 / 1" shows that the filter leaves exactly one song.
        assertTrue(screen.contains("text: aud-monitor") && screen.contains("text: Not analysed") && screen.contains("1–1 / 1"), screen);
        Game.run("press Analyse again");
        // The generation counts analysis runs: 1 after this single request, 2 after the batch
        // below.
        Game.until("the reanalysis", () -> MediaServer.get(MinecraftServer.current()).analysisGeneration(song.id()) == 1);
        Game.run("tick 20");
        assertTrue(Game.run("screen").contains("text: Complete\n  text: Complete"), "import and analysis complete");
        Game.run("press Analyse all again", "tick 1");
        assertTrue(Game.run("screen").contains("songs queued"), "the batch is reported");
        Game.until("the second reanalysis", () -> MediaServer.get(MinecraftServer.current()).analysisGeneration(song.id()) == 2);
        Game.run("press Done");
    }

    @Test
    void clientPlaysTheSongFromItsCache() throws Exception {
        MediaLibrary.Song song = install("aud-playback");
        int x = 20, z = -436;
        rig(x, z);
        player().setItemInHand(InteractionHand.MAIN_HAND, PressedDisc.create(song.id(), "aud playback"));
        Game.run("use " + (x + 1) + " 1 " + (z + 1) + " clublights:custom_record", "use " + x + " 1 " + (z + 1), "press PLAY");
        MusicDeskEntity desk = entity(x, 1, z + 1, MusicDeskEntity.class);
        Game.until("the song to play", () -> !MusicClient.playbackSession(desk.sessionA).isEmpty());
        MusicClient.Playback playing = MusicClient.playbackSession(desk.sessionA).getFirst();
        // 3.1 s is 62 ticks at 20 ticks a second.
        assertTrue(playing.id().equals(song.id()) && playing.duration() == 3.1, playing.toString());
        // The waveform is built on the client some time after playback starts, so it is polled.
        Game.until("the deck waveform", () -> DeckWaveforms.get(song.id()) != null);
        assertTrue(Arrays.stream(DeckWaveforms.get(song.id())).anyMatch(peak -> peak > 0), "the tone shows in the waveform");
        Game.run("tick 20");
        // Twenty ticks of playback must pass without the decoder error status.
        assertTrue(!MediaClient.status.equals("MP3 konnte nicht decodiert werden."), MediaClient.status);
    }

    @Test
    void automixQueuesTheOtherDeckBeforeTheEnd() throws Exception {
        MediaLibrary.Song song = install("aud-automix");
        int x = 28, z = -436;
        rig(x, z);
        player().setItemInHand(InteractionHand.MAIN_HAND, PressedDisc.create(song.id(), "aud automix"));
        // The library song goes to deck A on the wing and the cat disc to deck B; pressing AUTOMIX
        // OFF turns automix on before PLAY.
        Game.run("use " + (x + 1) + " 1 " + (z + 1) + " clublights:custom_record", "use " + x + " 1 " + (z + 1) + " minecraft:music_disc_cat",
                "use " + x + " 1 " + (z + 1), "tick 1", "press AUTOMIX OFF", "press PLAY");
        MusicDeskEntity desk = entity(x, 1, z + 1, MusicDeskEntity.class);
        // With a song of about 3 s, automix has to start deck B before deck A ends.
        Game.until("deck B to be queued", () -> desk.sessionB != 0);
        long b = desk.sessionB;
        Game.until("deck B to play", () -> !MusicClient.playbackSession(b).isEmpty());
        Game.run("tick 60");
        // Sixty ticks after B starts, A's session is gone and B plays at full gain.
        assertTrue(!MusicBus.get(Game.level()).hasSession(Game.level(), desk.getBlockPos(), desk.sessionA) && gain(b) == 1.0, "A ended, B took over");
        Game.run("press STOP");
    }

    @Test
    void uploadsAreDroppedOnLogoutAndServerStop() throws Exception {
        Game.run("use 36 0 -436 up clublights:record_press", "use 36 1 -436", "tick 1");
        BlockPos press = new BlockPos(36, 1, -436);
        MinecraftServer server = MinecraftServer.current();
        MediaServer media = MediaServer.get(server);
        Path temp = media.library().root().resolve("upload-" + player().getUUID() + ".tmp");
        // Starting an upload creates the player's temp file at once.
        MediaClient.send(MediaPacket.message(MediaPacket.UPLOAD, press, "0c".repeat(32), "aud-logout.mp3", 200, 0));
        assertTrue(Files.exists(temp));
        // The logout event is posted straight to the event bus; the player stays connected.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player()));
        assertTrue(!Files.exists(temp), "logout drops the upload");
        // The client is reconnected before it sends the next upload.
        reconnect();
        MediaClient.send(MediaPacket.message(MediaPacket.UPLOAD, press, "0d".repeat(32), "aud-stop.mp3", 200, 0));
        assertTrue(Files.exists(temp));
        // Only the stopping event is posted; the server keeps running, and MediaServer.get must
        // then give a new instance.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        assertTrue(!Files.exists(temp), "a stopping server drops the upload");
        assertTrue(MediaServer.get(server) != media, "the next start builds a fresh media server");
        reconnect();
    }

    // The console player's client drops its connection and comes back, as after a logout.
    private static void reconnect() {
        Minecraft minecraft = Minecraft.getInstance();
        var player = minecraft.player;
        minecraft.player = null;
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        minecraft.player = player;
        Game.run("tick 1");
    }

    // A song in the server's library that no client has yet.
    private static MediaLibrary.Song install(String name) throws IOException {
        // Writes the tone to a temp file in the library root and installs it under its hash, with
        // the name as title and the file's size.
        MediaLibrary library = MediaServer.get(MinecraftServer.current()).library();
        Path upload = library.root().resolve(name + ".tmp");
        Files.write(upload, Game.tone(name));
        return library.install(upload, Mp3Info.hash(upload), name, Files.size(upload));
    }

    /**
     * Returns 0 when the client has no playback for the session, so a gain above 0 means the deck
     * is heard.
     */
    private static double gain(long session) {
        return MusicClient.playbackSession(session).stream().mapToDouble(MusicClient.Playback::gain).findFirst().orElse(0);
    }

    /**
     * Matches by label prefix, since some labels change with state; fails the test if no widget
     * matches.
     */
    private static AbstractWidget widget(String prefix) {
        return Minecraft.getInstance().screen().widgets().stream().filter(w -> w.getMessage().getString().startsWith(prefix))
                .findFirst().orElseThrow(() -> new AssertionError("no widget " + prefix));
    }

    // Clicks a slider of the open screen at that fraction of its travel.
    private static void slide(String prefix, double fraction) {
        AbstractWidget slider = widget(prefix);
        // The click lands 4 pixels inside each end of the track: for a 100-pixel slider and 0.25,
        // x is left + 4 + 0.25 × 92 = left + 27.
        slider.mouseClicked(new MouseButtonEvent(slider.getX() + 4 + fraction * (slider.getWidth() - 8), slider.getY() + 5, new MouseButtonInfo(0, 0)), false);
        Game.run("tick 1");
    }
}
