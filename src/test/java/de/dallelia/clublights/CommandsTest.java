/*
 * Runs the mod's operator commands end to end. Game.run executes chat commands and scripted
 * actions such as use, click, tick, break and data in one shared world, and returns their combined
 * text output. Each test then checks that output against saved data (LightingData, ShowData,
 * SwitchData, FloorData) and against block entities on the server and the client. The rig helper
 * builds a powered, cabled lighting desk and returns its network, which later fixtures are patched
 * into. Most assertions match German reply texts word for word, so rewording a message breaks
 * them.
 */
package de.dallelia.clublights;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import org.junit.jupiter.api.Test;

// The operator commands, fixture output, shows and show backups, run through the console.
// World area x -40..40, z -140..-100; names start with "cmd".
class CommandsTest {

    /**
     * Looks the network up by name in the level's LightingData and returns its zero-based channel
     * list, so DMX channel n sits at index n-1: after "/club set cmdnet4 7 99", get(6) is 99.
     */
    private static List<Integer> channels(String network) {
        return LightingData.get(Game.level()).get(network).channels();
    }

    /**
     * Only casts the server block entity at the position; callers cast further for desks and
     * floors, and a block of another kind makes the cast throw.
     */
    private static HeadEntity head(int x, int y, int z) {
        return (HeadEntity) Game.level().getBlockEntity(new BlockPos(x, y, z));
    }

    // A generator with coal at (x, 1, z), power and DMX cable from x+1 to x+length, and a lighting desk
    // north of the cable at x+2. Returns the desk's universe, the network its cabled fixtures join.
    private static String rig(int x, int z, int length) {
        // A mutable copy of List.of is needed because a power line and a DMX line are appended for
        // every cable segment.
        List<String> lines = new ArrayList<>(List.of("use " + x + " 0 " + z + " up clublights:club_generator",
                "use " + x + " 1 " + z, "click 0 minecraft:coal"));
        // Runs from 1 to length inclusive. For rig(-30, -104, 3) the cable covers x -29..-27 and
        // the desk lands at (-28, 1, -105), which is why fixtureAndDeskCommands reads its desk
        // there.
        for (int i = 1; i <= length; i++) {
            lines.add("use " + (x + i) + " 0 " + z + " up clublights:power_cable");
            lines.add("use " + (x + i) + " 1 " + z + " up clublights:dmx_cable");
        }
        lines.add("use " + (x + 2) + " 0 " + (z - 1) + " up clublights:lighting_desk");
        // The two ticks run before the desk's network field is read on the next line.
        lines.add("tick 2");
        Game.run(lines.toArray(String[]::new));
        return head(x + 2, 1, z - 1).network;
    }

    @Test
    void fogModeAndAnalysisParallel() throws Exception {
        // Flips the current fog setting so the command must change it, checks the "(saved)" reply
        // and the plain query, and then writes the old value back so later runs start from it.
        MinecraftServer server = Game.level().getServer();
        boolean realistic = FogMode.get(server).realistic();
        assertTrue(Game.run("/clublights fog realistic " + !realistic).contains("Fog realistic: " + !realistic + " (saved)"));
        assertEquals(!realistic, FogMode.get(server).realistic());
        assertTrue(Game.run("/clublights fog realistic").contains("Fog realistic: " + !realistic));
        Game.run("/clublights fog realistic " + realistic);

        // Picks a value that always differs from the current one: 3, or 2 when the current value
        // is already 3.
        int parallel = MediaServer.get(server).analysisParallel(), other = parallel == 3 ? 2 : 3;
        assertTrue(Game.run("/clublights analysis parallel " + other).contains("Analysis parallel: " + other));
        Path settings = server.getWorldPath(LevelResource.ROOT).resolve("clublights/music/analysis-settings.json");
        assertEquals("{\"parallel\":" + other + "}", Files.readString(settings));
        assertTrue(Game.run("/clublights analysis parallel").contains("Analysis parallel: " + other + " (1..4)"));
        // 5 is outside the reported range 1..4, so it is refused and the next assertion still sees
        // the value set before.
        Game.run("/clublights analysis parallel 5");
        assertEquals(other, MediaServer.get(server).analysisParallel());
        Game.run("/clublights analysis parallel " + parallel);
    }

    @Test
    void networkCommands() {
        assertTrue(Game.run("/club").contains("/club create <name>, /club list"));
        // The second create of the same name yields the "already exists" reply, while the list
        // still names the network once created.
        String out = Game.run("/club create cmdnet4", "/club create cmdnet4", "/club list");
        assertTrue(out.contains("Netzwerk existiert bereits."), out);
        assertTrue(out.lines().anyMatch(line -> line.startsWith("Netzwerke: ") && line.contains("cmdnet4")), out);
        // The German message, not its language key
        String bad = Game.run("/club set cmdnosuch 1 5");
        assertTrue(bad.contains("Netzwerk existiert nicht: cmdnosuch"), bad);
        assertFalse(bad.contains("clublights.text"), bad);

        Game.run("/club set cmdnet4 7 99");
        assertEquals(99, channels("cmdnet4").get(6));
        Game.run("/club demo cmdnet4");
        // A running demo shows as demoStart >= 0; stop sets it back to -1.
        assertTrue(LightingData.get(Game.level()).get("cmdnet4").demoStart() >= 0);
        Game.run("/club stop cmdnet4");
        assertEquals(-1, LightingData.get(Game.level()).get("cmdnet4").demoStart());
        // Blackout toggles, so two calls return the network to off.
        Game.run("/club blackout cmdnet4");
        assertTrue(SwitchData.get(Game.level()).blackout("cmdnet4"));
        Game.run("/club blackout cmdnet4");
        assertFalse(SwitchData.get(Game.level()).blackout("cmdnet4"));
    }

    @Test
    void fixtureAndDeskCommands() {
        String net = rig(-30, -104, 3);
        Game.run("use -28 0 -103 up clublights:moving_head");
        HeadEntity head = head(-28, 1, -103);
        DeskEntity desk = (DeskEntity) head(-28, 1, -105);

        // patch sets the head's address and values writes all ten channels; the six ticks run
        // before the head's fields are checked.
        Game.run("/club patch -28 1 -103 " + net + " 5", "/club values -28 1 -103 10,20,30,40,50,60,70,80,90,100", "tick 6");
        assertEquals(5, head.address);
        assertArrayEquals(new int[]{10, 20, 30, 40, 50, 60, 70, 80, 90, 100}, head.values);
        Game.run("/club configure -28 1 -103 " + net + " 21 1,2,3,4,5,6,7,8,9,10", "tick 6");
        assertEquals(21, head.address);
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, head.values);
        // preview moves the head to address 31 and starts a demo on that head alone, shown by
        // values[0] of 200 and demoStart >= 0.
        Game.run("/club preview -28 1 -103 " + net + " 31", "tick 6");
        assertEquals(31, head.address);
        assertEquals(200, head.values[0]);
        assertTrue(head.demoStart >= 0);

        // The blue preset writes four channels from address 41, which are indexes 40..43, stops
        // any network demo and moves the desk's selection to 41.
        Game.run("/club preset -28 1 -105 " + net + " 41 blue");
        assertEquals(List.of(220, 20, 70, 255), channels(net).subList(40, 44));
        assertEquals(-1, LightingData.get(Game.level()).get(net).demoStart());
        assertEquals(41, desk.address);
        Game.run("/club deskselect -28 1 -105 " + net + " 61");
        assertEquals(61, desk.address);
        // Ten levels go out from channel 71; only the first three, indexes 70..72, are checked.
        Game.run("/club desklevels -28 1 -105 " + net + " 71 9,8,7,6,5,4,3,2,1,0");
        assertEquals(List.of(9, 8, 7), channels(net).subList(70, 73));
        assertEquals(71, desk.address);
        // Selecting a show for viewing moves the desk's address back to 1.
        Game.run("/club deskview -28 1 -105 " + net + " cmdview");
        assertEquals("cmdview", desk.selectedShow);
        assertEquals(1, desk.address);
    }

    @Test
    void fixtureCommandsReportTheirErrors() {
        String net = rig(-10, -104, 3);
        Game.run("use -8 0 -103 up clublights:moving_head", "/club create cmdnet5");
        // The commands fail in turn on: an unknown network, three values instead of ten, no device
        // at (-9, 1, -104), a head where a desk is expected, an unknown network for the desk, a
        // show name with capitals and a dash, and address 504.
        String out = Game.run("/club patch -8 1 -103 cmdnothere 1", "/club values -8 1 -103 1,2,3",
                "/club values -9 1 -104 1,2,3,4,5,6,7,8,9,10", "/club deskselect -8 1 -103 " + net + " 1",
                "/club deskselect -8 1 -105 cmdnothere 1", "/club deskview -8 1 -105 " + net + " Bad-Name",
                "/club patch -8 1 -103 cmdnet5 504");
        for (String message : new String[]{"Netzwerk zuerst mit /club create erstellen.", "10 Kanalwerte erforderlich.",
                "Hier steht kein ClubLights Geraet.", "Hier steht kein ClubLights Lichtpult.", "Netzwerk zuerst erstellen.",
                "Ungueltiger Showname.", "DMX-Adresse muss 1..503 sein."})
            assertTrue(out.contains(message), message + " in " + out);
        // None of the failed patches moved the head, so it stays at address 1.
        assertEquals(1, head(-8, 1, -103).address);
    }

    @Test
    void scenesAndAttributes() {
        // Saves channel 1 at 10 as a scene, then overwrites the channel with 99, so the load below
        // must bring back 10.
        Game.run("/club create cmdnet6", "/club set cmdnet6 1 10", "/club scene save cmdnet6 cmdscene", "/club set cmdnet6 1 99");
        assertEquals(99, channels("cmdnet6").getFirst());
        Game.run("/club scene load cmdnet6 cmdscene");
        assertEquals(10, channels("cmdnet6").getFirst());
        // A second save under the same name is refused, "Bad" breaks the a-z name rule, and after
        // the delete, loading fails.
        String out = Game.run("/club scene save cmdnet6 cmdscene", "/club scene save cmdnet6 Bad", "/club scene delete cmdnet6 cmdscene");
        assertTrue(out.contains("Szene existiert bereits."), out);
        assertTrue(out.contains("Szenenname: a-z"), out);
        assertTrue(Game.run("/club scene load cmdnet6 cmdscene").contains("Szene existiert nicht."));

        // Dimmer 50 on h1 and h11 writes indexes 0 and 10; half of 255 is 127.5, which the
        // assertions show stored as 128.
        Game.run("/club attr cmdnet6 dimmer 50 h1,h11");
        assertEquals(128, channels("cmdnet6").get(0));
        assertEquals(128, channels("cmdnet6").get(10));
        // Fails on a level of 150, the unknown attribute "wobble", the selection "x1" and an
        // unknown network; channel 1 keeps its 128.
        out = Game.run("/club attr cmdnet6 dimmer 150 h1", "/club attr cmdnet6 wobble 1 h1", "/club attr cmdnet6 dimmer 5 x1",
                "/club attr cmdnosuch dimmer 5 h1");
        for (String message : new String[]{"Attribut ausserhalb des Wertebereichs.", "Unbekanntes Attribut.",
                "Geraeteauswahl ungueltig.", "Netzwerk existiert nicht."})
            assertTrue(out.contains(message), message + " in " + out);
        assertEquals(128, channels("cmdnet6").get(0));
    }

    @Test
    void showCommands() {
        ShowData shows = ShowData.get(Game.level());
        // Records two steps, the first with channel 1 at 255 and the second at 100.
        Game.run("/club create cmdnet7", "/club show new cmdnet7 cmdshow", "/club set cmdnet7 1 255",
                "/club show step cmdnet7 cmdshow 0 0 10", "/club set cmdnet7 1 100", "/club show step cmdnet7 cmdshow 0 0 10");
        assertEquals(2, shows.steps("cmdnet7", "cmdshow").size());
        Game.run("/club show loop cmdnet7 cmdshow", "tick 30");
        assertTrue(shows.active("cmdnet7"));
        // A running show refuses new steps until it is stopped.
        assertTrue(Game.run("/club show step cmdnet7 cmdshow 0 0 10").contains("Show vor dem Programmieren stoppen."));
        Game.run("/club show stop cmdnet7 cmdshow");
        assertFalse(shows.active("cmdnet7"));

        // Loading step 1 writes its channels at once, without starting the show.
        Game.run("/club show load cmdnet7 cmdshow 1");
        assertEquals(255, channels("cmdnet7").getFirst());
        Game.run("/club show goto cmdnet7 cmdshow 2", "tick 2");
        assertTrue(shows.active("cmdnet7"));
        Game.run("/club show stop cmdnet7 cmdshow");
        // Stopping after goto step 2 leaves that step's 100 on channel 1.
        assertEquals(100, channels("cmdnet7").getFirst());
        Game.run("/club show remove cmdnet7 cmdshow 1");
        assertEquals(List.of(100), shows.steps("cmdnet7", "cmdshow").stream().map(step -> step.channels().getFirst()).toList());
        // Once step 1 is removed only one step remains, so step 2 no longer exists.
        assertTrue(Game.run("/club show goto cmdnet7 cmdshow 2").contains("Schritt existiert nicht."));

        Game.run("/club show demo cmdnet7 cmddemo");
        assertEquals(3, shows.steps("cmdnet7", "cmddemo").size());
        Game.run("/club demo cmdnet7");
        // A running network demo also blocks programming, even for another show.
        assertTrue(Game.run("/club show step cmdnet7 cmddemo 0 0 5").contains("Demo vor dem Programmieren stoppen."));
        Game.run("/club show delete cmdnet7 cmdshow");
        assertTrue(Game.run("/club show load cmdnet7 cmdshow 1").contains("Show existiert nicht."));
        assertTrue(Game.run("/club show step cmdnone cmdshow 0 0 10").contains("Netzwerk existiert nicht."));
    }

    @Test
    void floorCommands() {
        String net = rig(10, -104, 3);
        Game.run("use 12 0 -103 up clublights:dance_floor", "use 13 0 -103 up clublights:dance_floor",
                "use 12 0 -102 up clublights:dance_floor", "use 13 0 -102 up clublights:dance_floor");
        // The first rectangle reaches x 14, where no floor block stands, and the reply names the
        // first gap; the second covers the four placed blocks and creates networks such as
        // cmdfloor_1.
        String out = Game.run("/club floor patch 12 1 -103 14 1 -102 cmdfloor", "/club floor patch 12 1 -103 13 1 -102 cmdfloor");
        assertTrue(out.contains("An jeder Position muss ein geladener Tanzflaechenblock stehen: 14, 1, -103"), out);
        assertNotNull(LightingData.get(Game.level()).get("cmdfloor_1"));
        FloorEntity floor = (FloorEntity) head(12, 1, -103);
        // The floor block sits beside the rig's cable at z -104, so it joins the desk's network.
        assertEquals(net, floor.network);

        // Fails on the unknown pattern "nosuch" and the unknown group "cmdnone".
        out = Game.run("/club floor effect cmdfloor nosuch 40 100 0 0", "/club floor effect cmdnone rainbow 40 100 0 0");
        assertTrue(out.contains("Bodeneffekt pruefen."), out);
        assertTrue(out.contains("Tanzflaeche nicht vorhanden."), out);
        Game.run("/club floor effect cmdfloor rainbow 40 100 0 0", "tick 45");
        assertEquals("rainbow", FloorData.get(Game.level()).group("cmdfloor").pattern());
        // After 45 ticks of rainbow the first floor channel is full and at least one of the next
        // three is lit.
        assertEquals(255, floor.values[0]);
        assertTrue(Stream.of(1, 2, 3).anyMatch(i -> floor.values[i] > 0));
        Game.run("/club floor channel cmdfloor 7");
        assertEquals(7, FloorData.get(Game.level()).group("cmdfloor").channel());
    }

    @Test
    void fixturesFollowTheirChannels() {
        // An eight-segment cable at x -29..-22 gives each of the seven fixtures, at x -28..-22,
        // its own segment; the desk is at (-28, 1, -119).
        String net = rig(-30, -118, 8);
        String[] items = {"moving_head", "moving_head_spot", "led_bar", "laser_projector", "dance_floor", "co2_cannon", "fire_jet"};
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            // Fixture i gets address 1 + 40i (1, 41, ... 241) and first-channel value 200 + i, so
            // each fixture's values[0] shows that its own address was read.
            int x = -28 + i, address = 1 + 40 * i, value = 200 + i;
            lines.add("use " + x + " 0 -117 up clublights:" + items[i]);
            lines.add("/club patch " + x + " 1 -117 " + net + " " + address);
            lines.add("/club set " + net + " " + address + " " + value);
        }
        // A cabled head patched with /club patch shows the channel set with /club set
        lines.add("tick 45");
        lines.add("data -28 1 -117");
        assertTrue(Game.run(lines.toArray(String[]::new)).contains("values:[I;200,0,0"));
        for (int i = 0; i < items.length; i++) {
            HeadEntity fixture = head(-28 + i, 1, -117);
            assertEquals(200 + i, fixture.values[0], items[i]);
            // The client-side copy of the same block entity must carry the same values, which
            // shows the server synced them.
            HeadEntity client = (HeadEntity) Minecraft.getInstance().level.getBlockEntity(fixture.getBlockPos());
            assertArrayEquals(fixture.values, client.values, items[i] + " on the client");
        }

        // Breaking the desk at (-28, 1, -119) cuts DMX only: the head keeps power but drops to 0.
        Game.run("break -28 1 -119", "tick 5");
        HeadEntity head = head(-28, 1, -117);
        assertFalse(head.dataConnected);
        assertTrue(head.power.powered);
        assertEquals(0, head.values[0]);
        // Cable networks are cached for 20 ticks, so a new desk is found within that time.
        Game.run("use -28 0 -119 up clublights:lighting_desk", "tick 25");
        assertEquals(200, head.values[0]);
        // (-30, 1, -118) is the generator, so the head loses power and both the server and client
        // copies go dark.
        Game.run("break -30 1 -118", "tick 5");
        assertFalse(head.power.powered);
        assertEquals(0, head.values[0]);
        assertEquals(0, ((HeadEntity) Minecraft.getInstance().level.getBlockEntity(head.getBlockPos())).values[0]);
    }

    @Test
    void oneShotShowEndsAndDeskPowerPausesShow() {
        // The desk is at (-28, 1, -126) and the head at (-28, 1, -124); the steps hold 255 and
        // 100, and channel 1 is set to 0 before the one-shot start.
        String net = rig(-30, -125, 3);
        Game.run("use -28 0 -124 up clublights:moving_head", "/club patch -28 1 -124 " + net + " 1",
                "/club show new " + net + " cmdonce", "/club set " + net + " 1 255", "/club show step " + net + " cmdonce 0 0 5",
                "/club set " + net + " 1 100", "/club show step " + net + " cmdonce 0 0 5", "/club set " + net + " 1 0",
                "/club show once " + net + " cmdonce", "tick 3");
        ShowData shows = ShowData.get(Game.level());
        HeadEntity head = head(-28, 1, -124);
        assertTrue(shows.active(net));
        assertEquals(255, head.values[0]);
        Game.run("tick 10");
        assertFalse(shows.active(net));
        // After the two steps the show ends and the network keeps the last step's 100, not the 0
        // set before the start.
        assertEquals(100, channels(net).getFirst());

        // Sneak-using the desk switches its console off, which pauses the looping show and darkens
        // the head.
        Game.run("/club show loop " + net + " cmdonce", "tick 2", "use -28 1 -126 sneak", "tick 2");
        DeskEntity desk = (DeskEntity) head(-28, 1, -126);
        assertFalse(desk.consolePower.on);
        assertFalse(shows.active(net));
        assertEquals(0, head.values[0]);
        // After the console is switched back on, the show is still paused at 290 ticks and running
        // again by 305.
        Game.run("use -28 1 -126 sneak", "tick 290");
        assertFalse(shows.active(net));
        Game.run("tick 15");
        assertTrue(shows.active(net));
        assertTrue(head.values[0] > 0);
        // Stops the loop so the network is left idle.
        Game.run("/club show stop " + net + " cmdonce");
    }

    @Test
    void showBackupsAtStart() throws Exception {
        MinecraftServer server = Game.level().getServer();
        Path world = server.getWorldPath(LevelResource.ROOT);
        assertEquals(ShowBackups.FORMAT, Files.readString(world.resolve("clublights-show-backups/storage-format.txt")).trim());

        // A world saved under another format is backed up at the next start: every saved data file, whatever its codec's value.
        Game.run("/club create cmdnet51");
        // Sets infrastructure data so that, after saveAll, both networks.dat and
        // infrastructure.dat exist under data.
        InfrastructureData.get(Game.level()).set(true);
        server.saveAll();
        Path copy = Files.createTempDirectory("cmd-world");
        // Copies every file under data into a temporary directory at the same relative path, so
        // the backup runs on a copy and leaves the live world untouched.
        try (Stream<Path> files = Files.walk(world.resolve("data"))) {
            for (Path file : files.filter(Files::isRegularFile).toList())
                Files.copy(file, Files.createDirectories(copy.resolve(world.relativize(file)).getParent()).resolve(file.getFileName()));
        }
        // A stored format of "0" differs from ShowBackups.FORMAT, which forces the backup on the
        // copy.
        Files.writeString(Files.createDirectories(copy.resolve("clublights-show-backups")).resolve("storage-format.txt"), "0");
        Path backup = ShowBackups.backup(copy, ShowBackups.FORMAT);
        assertNotNull(backup);
        try (Stream<Path> files = Files.walk(backup)) {
            assertTrue(files.map(file -> file.getFileName().toString()).toList().containsAll(List.of("networks.dat", "infrastructure.dat")));
        }
        // The backup writes the current format, so a second call finds nothing to do and returns
        // null.
        assertEquals(ShowBackups.FORMAT, Files.readString(copy.resolve("clublights-show-backups/storage-format.txt")));
        assertEquals(null, ShowBackups.backup(copy, ShowBackups.FORMAT));
    }

    @Test
    void commandsPauseShowsUnlessExempt() {
        Game.run("/club create cmdrun", "/club show new cmdrun cmdloop", "/club set cmdrun 1 255",
                "/club show step cmdrun cmdloop 0 0 10", "/club set cmdrun 1 0", "/club show loop cmdrun cmdloop", "tick 2");
        ShowData shows = ShowData.get(Game.level());
        assertTrue(shows.active("cmdrun"));
        // Saving a scene, two blackout toggles and listing all leave the loop running.
        Game.run("/club scene save cmdrun cmdkeep", "/club blackout cmdrun", "/club blackout cmdrun", "/club list");
        assertTrue(shows.active("cmdrun"));
        // A direct channel write pauses the running show.
        Game.run("/club set cmdrun 2 5");
        assertFalse(shows.active("cmdrun"));
        // The stopped show's last output stays on the network.
        assertEquals(List.of(255, 5), channels("cmdrun").subList(0, 2));
    }
}
