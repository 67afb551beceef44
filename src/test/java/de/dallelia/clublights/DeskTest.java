package de.dallelia.clublights;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import org.junit.jupiter.api.Test;

// The lighting desk and what hangs off it, run through the launcher's console.
class DeskTest {

    private static DeskEntity desk(int x, int z) { return (DeskEntity) Game.level().getBlockEntity(new BlockPos(x, 2, z)); }

    private static HeadEntity head(int x, int y, int z) { return (HeadEntity) Game.level().getBlockEntity(new BlockPos(x, y, z)); }

    private static List<Integer> channels(int x, int z) { return LightingData.get(Game.level()).get(desk(x, z).network).channels(); }

    // A fuelled generator at x 1 z with the desk on top of it, a cable (power and DMX A) at x 1..2 z-1
    // and a moving head at x+1 1 z-1.
    private static void rig(int x, int z) {
        Game.run("use " + x + " 0 " + z + " up clublights:club_generator", "use " + x + " 1 " + z, "click 0 minecraft:coal",
                "use " + x + " 1 " + z + " up clublights:lighting_desk sneak",
                "use " + x + " 0 " + (z - 1) + " up clublights:power_cable", "use " + x + " 1 " + (z - 1) + " up clublights:data_cable_a",
                "use " + x + " 1 " + (z - 1) + " up clublights:power_cable", "use " + x + " 2 " + (z - 1) + " up clublights:data_cable_a",
                "use " + (x + 1) + " 0 " + (z - 1) + " up clublights:moving_head", "tick 20");
    }

    @Test
    void deskScreenEditsTheUniverse() {
        rig(-36, -204);
        assertTrue(Game.run("use -36 2 -204").contains("screen: \"CLUBLIGHTS / SHOW CONTROL\" (DeskScreen)"));
        Game.run("type 2 h1", "press ADRESSEN WAEHLEN", "press Blue", "tick 10");
        assertEquals(List.of(255, 0, 38, 255), channels(-36, -204).subList(0, 4));
        assertEquals(255, head(-35, 1, -205).values[3]);
        // The LED bar page: a typed selection and APPLY write the bar's channels (dimmer 100 %).
        Game.run("press LED", "type 1 b31", "press APPLY", "tick 2");
        assertEquals(255, channels(-36, -204).get(30));
        // A new sequence with one cue comes back through deskview as the cue list.
        String cues = Game.run("press Zurueck", "type 3 dskcues", "press NEW", "press CUE ANHAENGEN", "tick 2", "screen");
        assertTrue(cues.contains("Cue 1 | 3.0 / 2.0"), cues);
        Game.run("press LOOP", "tick 2");
        assertTrue(ShowData.get(Game.level()).active(desk(-36, -204).network));
        Game.run("press BLACKOUT", "tick 5");
        assertEquals(0, head(-35, 1, -205).values[0]);
        assertEquals(255, head(-35, 1, -205).values[3]);
    }

    @Test
    void snapshotAndFloorScreens() {
        rig(-28, -204);
        Game.run("use -29 0 -205 up clublights:dance_floor", "use -29 0 -206 up clublights:dance_floor", "tick 5",
                "use -28 2 -204", "type 2 h1", "press ADRESSEN WAEHLEN", "press Blue",
                "press SNAPSHOTS", "type 1 dskscene", "press Store", "press Zurueck",
                "type 2 h1", "press ADRESSEN WAEHLEN", "press Red", "tick 2");
        assertEquals(List.of(255, 255, 0, 0), channels(-28, -204).subList(0, 4));
        Game.run("press SNAPSHOTS", "type 1 dskscene", "press Recall", "press Zurueck", "tick 2");
        assertEquals(List.of(255, 0, 38, 255), channels(-28, -204).subList(0, 4));
        // The floor page patches the rectangle as a group of the desk and runs a pattern on it.
        Game.run("press BODEN", "type 1 dskfloor", "type 2 -29", "type 3 1", "type 4 -205", "type 5 -29", "type 6 1", "type 7 -206",
                "press PATCH / automatisch adressieren", "tick 5", "press Regenbogen", "press START / anwenden", "tick 10");
        assertEquals("dskfloor", desk(-28, -204).floorGroups);
        HeadEntity floor = head(-29, 1, -205);
        assertEquals(desk(-28, -204).network.replace("_u1", "_u2"), floor.network);
        assertTrue(floor.values[0] > 0, "the rainbow lights the floor");
    }

    @Test
    void deskPowerBootAndPowerLoss() {
        rig(-20, -204);
        // Sneaking on a wing switches the console off: its screen is the boot notice, and edits are ignored.
        Game.run("use -20 2 -204", "use -19 2 -204 sneak");
        assertFalse(desk(-20, -204).ready());
        Game.run("type 2 h1", "press ADRESSEN WAEHLEN", "press Red");
        assertEquals(0, channels(-20, -204).get(0));
        assertTrue(Game.run("use -20 2 -204").contains("(ConsoleOffScreen)"));
        // Switched on again it boots for 300 ticks, then the notice turns into the desk screen.
        Game.run("use -21 2 -204 sneak", "tick 299");
        assertTrue(Game.run("screen").contains("(ConsoleOffScreen)"));
        assertTrue(Game.run("tick 1", "screen").contains("(DeskScreen)"));
        // A looping show pauses when the generator goes and resumes once the desk has booted again.
        Game.run("type 2 h1", "press ADRESSEN WAEHLEN", "press Red", "type 3 dskpower", "press NEW", "press CUE ANHAENGEN",
                "press Blue", "press CUE ANHAENGEN", "press LOOP", "tick 5", "break -20 1 -204", "tick 2");
        String net = desk(-20, -204).network;
        assertFalse(ShowData.get(Game.level()).active(net));
        Game.run("use -20 0 -204 up clublights:club_generator", "use -20 1 -204", "click 0 minecraft:coal", "tick 100");
        assertFalse(ShowData.get(Game.level()).active(net));
        Game.run("tick 250");
        assertTrue(ShowData.get(Game.level()).active(net));
        // With "Power restore: stop" a loss stops the show for good.
        Game.run("use -20 2 -204", "press Live / Diagnose", "press Power restore: resume", "break -20 1 -204", "tick 2",
                "use -20 0 -204 up clublights:club_generator", "use -20 1 -204", "click 0 minecraft:coal", "tick 350");
        assertFalse(desk(-20, -204).resumeAfterPowerLoss);
        assertTrue(desk(-20, -204).ready());
        assertFalse(ShowData.get(Game.level()).active(net));
    }

    @Test
    void soundToLightFollowsTheSongOnTheChosenChannel() throws Exception {
        int x = -12, z = -204;
        rig(x, z);
        // XLR between the desk's cable and a music desk north of it.
        Game.run("use " + x + " 1 " + (z - 1) + " up clublights:audio_cable", "use " + x + " 2 " + (z - 1) + " up clublights:audio_cable",
                "use " + x + " 0 " + (z - 2) + " up clublights:music_desk");
        MinecraftServer server = MinecraftServer.current();
        Path mp3 = MediaServer.get(server).library().root().resolve("dsk-tone.mp3");
        Files.createDirectories(mp3.getParent());
        Files.copy(Path.of(System.getProperty("clublights.testMp3")), mp3, StandardCopyOption.REPLACE_EXISTING);
        MediaLibrary.Song song = MediaServer.get(server).library().install(mp3, Mp3Info.hash(mp3), "Dsk tone", Files.size(mp3));
        server.getPlayerList().getPlayerByName("Console").setItemInHand(InteractionHand.MAIN_HAND, PressedDisc.create(song.id(), "Dsk tone"));
        Game.run("use " + x + " 1 " + (z - 2) + " clublights:custom_record",
                "use " + x + " 2 " + z, "type 2 h1", "press ADRESSEN WAEHLEN", "press MUSIK", "press Music mode", "press Speichern / Anwenden");
        SoundToLight.Settings settings = SoundToLight.get(Game.level()).settings(desk(x, z).network);
        assertTrue(settings.enabled() && settings.channel() == 1 && settings.fixtures().equals("h1"), String.valueOf(settings));
        Game.run("use " + x + " 1 " + (z - 2), "button 1");
        HeadEntity head = head(x + 1, 1, z - 1);
        // The start waits for the analysis; then the head runs at 75 % intensity with colours from the song.
        for (int i = 0; i < 40 && head.values[0] == 0; i++) Game.run("tick 10");
        assertEquals(191, head.values[0]);
        assertTrue(desk(x, z).showInfo.contains("BPM"), desk(x, z).showInfo);
    }

    @Test
    void liveExecutorScalesTheDimmer() {
        rig(-4, -204);
        Game.run("use -4 2 -204", "type 2 h1", "press ADRESSEN WAEHLEN", "press White", "press Live / Diagnose",
                "type 1 150", "type 2 40", "press Live executor", "tick 10");
        String net = desk(-4, -204).network;
        assertEquals(150, LiveShow.speed(MinecraftServer.current(), net));
        assertEquals(102, head(-3, 1, -205).values[0]);
        // Out of range values are refused and the executor keeps its state.
        assertTrue(Game.run("type 1 300", "press Live executor").contains("Speed 10..200%, intensity 0..100%."));
        assertEquals(150, LiveShow.speed(MinecraftServer.current(), net));
    }

    @Test
    void followSpotAimsTheHeads() {
        rig(4, -204);
        Game.run("use 4 2 -204", "type 2 h1", "press ADRESSEN WAEHLEN", "press White", "press FOLLOW / VERFOLGUNG",
                "type 1 9 3 -214", "press FOLLOW / VERFOLGUNG", "tick 5");
        HeadEntity head = head(5, 1, -205);
        assertEquals("9 3 -214", head.follow);
        assertEquals("{\"h1\":\"9 3 -214\"}", desk(4, -204).followStates);
        // Following sets the 40 % look and aims pan and tilt at the point.
        assertEquals(List.of(102, 255, 255, 255), List.of(head.values[0], head.values[1], head.values[2], head.values[3]));
        assertTrue(head.values[4] + head.values[5] > 0 && head.values[6] >= 128);
        Game.run("press FOLLOW / VERFOLGUNG", "tick 5");
        assertEquals("", head.follow);
        assertEquals(255, head.values[0]);
        // The head's own screen (action 14) follows a player by name.
        Game.run("use 5 1 -205", "type 1 Console", "press Follow / OFF", "tick 5");
        assertEquals("Console", head.follow);
        assertTrue(head.values[6] >= 128);
    }

    @Test
    void effectSwitchesBindToTheDesk() {
        rig(12, -204);
        Game.run("use 11 0 -205 up clublights:blackout_switch", "use 12 0 -206 up clublights:strobe_switch", "tick 5",
                "use 12 2 -204", "type 2 h1", "press ADRESSEN WAEHLEN", "press White", "tick 10");
        HeadEntity head = head(13, 1, -205);
        String net = desk(12, -204).network;
        assertTrue(Game.run("use 11 1 -205").contains("BLACKOUT AN / " + net));
        assertTrue(Game.run("use 12 1 -206", "tick 5").contains("Strobe AN / " + net));
        assertEquals(net, SwitchData.get(Game.level()).network(Game.level(), new BlockPos(12, 1, -206)));
        assertEquals(0, head.values[0]);
        assertEquals(255, head.values[9]);
        // A stage panel on the cable switches CO2 or fire, whichever button is hit.
        assertTrue(Game.run("use 13 1 -205 up clublights:stage_panel sneak", "tick 5", "use 13 2 -205").matches("(?s).*(CO2|Fire) ON.*"));
        // Sneaking opens the patch screen; a range without existing universes is refused.
        String screen = Game.run("use 12 1 -206 sneak", "type 1 2", "type 2 3", "press Universenbereich speichern", "use 12 1 -206");
        assertTrue(screen.contains("(InfrastructureScreen)"));
        assertTrue(screen.contains("Keine vorhandenen Universen im Bereich."), screen);
    }

    @Test
    void addressToolPatchesDevicesAndFloors() {
        rig(20, -204);
        Game.run("use 20 0 -206 up clublights:moving_head", "use 19 0 -205 up clublights:dance_floor",
                "use 19 0 -206 up clublights:dance_floor", "tick 5");
        // Device mode: the next free address after the head at 1.
        assertTrue(Game.run("use 20 1 -206 clublights:address_tool").contains("Patchen erfolgreich: Universum 1, DMX 11"));
        assertEquals(11, head(20, 1, -206).address);
        // Floor mode: the desk refuses until both corners are marked with left clicks.
        Game.run("use 20 1 -206 clublights:address_tool sneak");
        assertTrue(Game.run("use 20 2 -204 clublights:address_tool").contains("Zuerst Position 1 und Position 2"));
        String patched = Game.run("attack 19 1 -205", "attack 19 1 -206", "use 20 2 -204 clublights:address_tool", "tick 5");
        assertTrue(patched.contains("Patchen erfolgreich: 2 Tanzflaechenbloecke"), patched);
        String universe2 = desk(20, -204).network.replace("_u1", "_u2");
        assertEquals(universe2, head(19, 1, -205).network);
        assertEquals(universe2, head(19, 1, -206).network);
        assertTrue(head(19, 1, -205).address != head(19, 1, -206).address);
    }
}
