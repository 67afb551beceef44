/*
 * Each test drives a running game through Game.run, which takes console-style lines such as "use",
 * "press", "tick", "click" and slash commands and returns the text they print, then checks that
 * text against registry contents and block entities read directly. Tests that change shared state
 * restore it in finally blocks: the EffectsConfig fields, the effects file and the realistic fog
 * switch. Screens opened by "use" lines are closed with setScreen(null), so a later test does not
 * start with one open. The rig test reads the lighting desk's network name from its data and uses
 * it in the /club commands.
 */
package de.dallelia.clublights;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import de.dallelia.clublights.client.EffectsConfig;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;

// The start of the mod, guide and effects, renderers and particles, the JEI plugin,
// game tests from the console and creative tabs. World area x -40..40, z -740..-700; names "sta...".
class StartTest {

    /**
     * Only the path of the item's registry key, without the namespace, so "clublights:truss"
     * becomes "truss"; the creative tab listings and the assertion messages use it.
     */
    private static String id(ItemStack stack) { return BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath(); }

    @Test
    void startCommandPrintsFeedback() {
        // Both lines run in one call, so the returned text holds the create feedback and the
        // network list together.
        String out = Game.run("/club create stamain", "/club list");
        assertTrue(out.contains("ClubLights: OK"), out);
        // The \b on both sides matches stamain only as a whole name, so a longer name such as
        // "stamain2" would not satisfy it.
        assertTrue(Pattern.compile("Netzwerke: .*\\bstamain\\b").matcher(out).find(), out);
    }

    @Test
    void commonStartRegistersEverythingAndEveryBlockPlacesFromItsItem() {
        // Called before the registries are read directly; the other tests that start with registry
        // or config reads call it first in the same way.
        Game.launcher();
        // LinkedHashMap keeps the iteration order of BuiltInRegistries.all(), so the expected
        // string checks the order of the registries as well as each count.
        Map<String, Long> counts = new LinkedHashMap<>();
        for (var registry : BuiltInRegistries.all()) {
            counts.put(registry.key().identifier().getPath(),
                    registry.entries().keySet().stream().filter(id -> id.getNamespace().equals("clublights")).count());
        }
        assertEquals("{block=39, item=64, fluid=12, fluid_type=6, data_component_type=1, particle_type=5, entity_type=1,"
                + " block_entity_type=16, menu=6, recipe_serializer=1, creative_mode_tab=5}", counts.toString());
        assertNotNull(BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.fromNamespaceAndPath("clublights", "rig_part")));
        assertNotNull(BuiltInRegistries.RECIPE_SERIALIZER.getValue(Identifier.fromNamespaceAndPath("clublights", "fog_canister_fill")));

        // Every block item of the mod, placed on the ground in two rows: its block stands there, named in
        // plain text, with its block entity on the server and on the client.
        List<BlockItem> items = BuiltInRegistries.ITEM.entries().entrySet().stream()
                .filter(e -> e.getKey().getNamespace().equals("clublights") && e.getValue() instanceof BlockItem)
                .map(e -> (BlockItem) e.getValue()).toList();
        // 38 block items against the 39 blocks counted above.
        assertEquals(38, items.size());
        for (int i = 0; i < items.size(); i++) {
            // Items are spaced 4 blocks apart in rows of 20: i = 0 stands at x -38, z -738, i = 19
            // at x 38, i = 20 starts the second row at x -38, z -733, and i = 37 ends at x 30.
            BlockPos pos = new BlockPos(-38 + i % 20 * 4, 1, i < 20 ? -738 : -733);
            String itemId = BuiltInRegistries.ITEM.getKey(items.get(i)).toString();
            // The item is used against the ground block at y 0, so its block lands at y 1, the
            // position checked below.
            String out = Game.run("use " + pos.getX() + " 0 " + pos.getZ() + " " + itemId);
            assertTrue(out.contains("server: item on block SUCCESS"), out);
            var block = items.get(i).getBlock();
            assertEquals(block, Game.level().getBlockState(pos).getBlock(), itemId);
            // The translated name must not contain "clublights", which would show an untranslated
            // key in place of plain text.
            assertFalse(Component.translatable(block.getDescriptionId()).getString().contains("clublights"), itemId);
            BlockEntity server = Game.level().getBlockEntity(pos);
            BlockEntity client = Minecraft.getInstance().level.getBlockEntity(pos);
            // A block that extends BaseEntityBlock must have a server block entity here, and any
            // other block must have none.
            assertEquals(block instanceof BaseEntityBlock, server != null, itemId);
            if (server != null) {
                // The client copy must exist and have the same type; a missing client entity fails
                // this line with an exception.
                assertEquals(server.getType(), client.getType(), itemId);
                // The data command prints the block entity's saved data, which must start as a
                // compound "{".
                assertTrue(Game.run("data " + pos.getX() + " 1 " + pos.getZ()).startsWith("{"), itemId);
            }
        }
    }

    @Test
    void clientStartOpensScreensAndRegistersRenderersParticlesHandlersAndConfigScreen() {
        // Each machine is placed against the ground at y 0 and then used at y 1 to open its
        // screen; the disc case is only used as a held item, which opens its screen without a
        // second line.
        String out = Game.run("use 20 0 -728 clublights:club_generator", "use 20 1 -728",
                "use 23 0 -728 clublights:fog_machine", "use 23 1 -728",
                "use 26 0 -728 clublights:blank_machine", "use 26 1 -728",
                "use 29 0 -728 clublights:music_desk", "use 29 1 -728",
                "use 33 0 -728 clublights:disc_case");
        // The output names each opened screen's class in parentheses, so each of the five must
        // appear once opened.
        for (String screen : List.of("GeneratorScreen", "FogMachineScreen", "FabricationScreen", "MusicDeskScreen", "DiscStorageScreen")) {
            assertTrue(out.contains("(" + screen + ")"), screen + " in\n" + out);
        }
        // The disc case screen is still open after the last line and is closed before the registry
        // checks.
        Minecraft.getInstance().gui.setScreen(null);

        // Every block entity type in the clublights namespace must have a renderer registered
        // through the event.
        for (var entry : BuiltInRegistries.BLOCK_ENTITY_TYPE.entries().entrySet()) {
            if (entry.getKey().getNamespace().equals("clublights"))
                assertNotNull(EntityRenderersEvent.RegisterRenderers.blockEntityRenderer(entry.getValue()), entry.getKey().toString());
        }
        // Exactly one entity renderer, matching the single entity type counted in the registry
        // test.
        assertEquals(1, EntityRenderersEvent.RegisterRenderers.entityRenderers().size());
        for (var entry : BuiltInRegistries.PARTICLE_TYPE.entries().entrySet()) {
            if (entry.getKey().getNamespace().equals("clublights"))
                assertNotNull(RegisterParticleProvidersEvent.registration(entry.getValue()), entry.getKey().toString());
        }
        // Every payload the server sends to players has its client handler.
        for (var type : List.of(ConsoleView.TYPE, MusicSnapshot.TYPE, RigDeviceUpdates.TYPE, ShowUpdates.TYPE,
                InfrastructureControl.TYPE, MediaPacket.TYPE, VideoPacket.TYPE)) {
            assertTrue(PayloadRegistrar.hasClientHandler(type), String.valueOf(type));
        }
        // The config screen factory is looked up on the mod's own container, so orElseThrow fails
        // the test if either is absent.
        var container = ModList.get().getModContainerById("clublights").orElseThrow();
        // A null parent screen is passed; the test only checks the type of screen returned.
        Screen config = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, null);
        assertTrue(config instanceof ConfigurationScreen);
    }

    @Test
    void guideShowsPageTitlesAndItsEffectsScreenSavesSettings() throws Exception {
        // Pressing the effects buttons writes the settings file, so the finally block puts the
        // defaults back whatever fails.
        try {
            // Using the guide book item opens its screen, and "screen" lists the open screen's
            // title, class, buttons and texts.
            String out = Game.run("use -30 0 -710 clublights:guide_book", "screen");
            assertTrue(out.contains("screen: \"ClubLights Guide\" (GuideScreen)"), out);
            for (String title : List.of("Getting started", "Power", "Cables", "Lighting desk", "Fixtures", "Shows and music",
                    "Fog", "Sound", "Video", "Fog fluid plant", "Rigging", "Visual Effects", "Done")) {
                assertTrue(out.contains("Button \"" + title + "\""), title);
            }
            // No raw translation key of the guide may appear in any button or text.
            assertFalse(out.contains("clublights.guide"), out);
            out = Game.run("press Fog", "screen");
            assertTrue(out.contains("text: Fog machines fill from fog canisters"), out);

            // The buttons step their values: Quality wraps from High to Low, and Effect distance
            // goes from 80 to 96, a step of 16.
            out = Game.run("press Visual Effects", "press Quality: High", "press Effect distance: 80", "screen");
            assertTrue(out.contains("screen: \"Visual Effects\" (EffectsScreen)"), out);
            assertTrue(out.contains("Button \"Quality: Low\"") && out.contains("Button \"Effect distance: 96\""), out);
            // Each press saves at once, so the file already holds Low as quality=0 and the
            // distance 96.
            String saved = Files.readString(FMLPaths.CONFIGDIR.get().resolve("clublights-effects.properties"));
            assertTrue(saved.contains("quality=0") && saved.contains("distance=96"), saved);
            // Close returns from the effects screen to the guide, and Done then closes the guide.
            out = Game.run("press Close", "press Done");
            assertTrue(out.contains("screen: \"ClubLights Guide\" (GuideScreen)") && out.contains("screen: closed"), out);
        } finally {
            Minecraft.getInstance().gui.setScreen(null);
            // Quality 2 and distance 80 are the defaults that effectsSettingsStayInTheirRanges
            // expects after a fresh load, written back to the file here.
            EffectsConfig.quality = 2;
            EffectsConfig.distance = 80;
            EffectsConfig.save();
        }
    }

    @Test
    void effectsSettingsStayInTheirRanges() throws Exception {
        Game.launcher();
        Path file = FMLPaths.CONFIGDIR.get().resolve("clublights-effects.properties");
        try {
            Files.createDirectories(file.getParent());
            // Every value is out of range: quality 7, distance 500, a negative particle limit,
            // 99999 beams and a strobe rate of 0.
            Files.writeString(file, "quality=7\ndistance=500\nparticles=-4\nbeams=99999\nstrobeHz=0\nstrobe=false\n");
            EffectsConfig.load();
            // Load clamps each value into its range: quality 7 to 2, distance 500 to 160,
            // particles -4 to 0, beams 99999 to 2048, strobe 0 to 1.
            assertEquals(List.of(2, 160, 0, 2048, 1), List.of(EffectsConfig.quality, EffectsConfig.distance,
                    EffectsConfig.particleLimit, EffectsConfig.beamLimit, EffectsConfig.maxStrobe));
            assertFalse(EffectsConfig.strobe);
            // Strobe off keeps every light on; on, a full shutter value at the 5 Hz cap is lit half of a 4-tick period.
            assertTrue(EffectsConfig.shutter(255, 3));
            EffectsConfig.strobe = true;
            EffectsConfig.maxStrobe = 5;
            // At the 5 Hz cap the 20 ticks of a second give a 4-tick period: tick 1 is lit, tick 2
            // is dark, and a shutter of 0 stays lit even at tick 2.
            assertTrue(EffectsConfig.shutter(255, 1) && !EffectsConfig.shutter(255, 2) && EffectsConfig.shutter(0, 2));

            // The distance button wraps from the top of the range to 24; the limit buttons wrap to 0.
            String out = Game.run("use -30 0 -710 clublights:guide_book", "press Visual Effects", "press Effect distance: 160",
                    "press Fog particle limit: 0", "screen");
            // Pressing the particle limit at 0 shows 1000, a step of 1000, while the distance at
            // its top of 160 wraps to 24.
            assertTrue(out.contains("Button \"Effect distance: 24\"") && out.contains("Button \"Fog particle limit: 1000\""), out);
        } finally {
            Minecraft.getInstance().gui.setScreen(null);
            // With the file deleted, load falls back to the defaults checked after the finally
            // block.
            Files.deleteIfExists(file);
            EffectsConfig.load();
        }
        assertEquals(List.of(2, 80, 3000, 256, 5), List.of(EffectsConfig.quality, EffectsConfig.distance,
                EffectsConfig.particleLimit, EffectsConfig.beamLimit, EffectsConfig.maxStrobe));
    }

    // A collector that counts the geometry a renderer submits and runs it against the discarding sink.
    private static int submitted(BlockPos pos) {
        // The client-side block entity is used, since rendering reads the client level's copy.
        BlockEntity entity = Minecraft.getInstance().level.getBlockEntity(pos);
        BlockEntityRenderer<BlockEntity, BlockEntityRenderState> renderer =
                Minecraft.getInstance().getBlockEntityRenderDispatcher().getRenderer(entity);
        // The render state is created and filled by the renderer itself, at partial tick 1.0 from
        // the player's eye position.
        BlockEntityRenderState state = renderer.createRenderState();
        renderer.extractRenderState(entity, state, 1.0F, Minecraft.getInstance().player.getEyePosition(), null);
        // A one-element array serves as a counter the anonymous collector can change.
        int[] pieces = {0};
        renderer.submit(state, new PoseStack(), new SubmitNodeCollector() {
            @Override
            public void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer geometry) {
                // Only custom geometry is counted, once per call, before the default
                // implementation handles it.
                pieces[0]++;
                SubmitNodeCollector.super.submitCustomGeometry(pose, type, geometry);
            }
        }, new CameraRenderState());
        // The count is the number of submitCustomGeometry calls; any other kind of submission is
        // not counted.
        return pieces[0];
    }

    @Test
    void renderersAndParticlesRunInTheClientTickOnARealRig() {
        // The generator at x 10 gets coal in slot 0 so it can power the rig.
        List<String> scene = new ArrayList<>(List.of("use 10 0 -720 clublights:club_generator", "use 10 1 -720",
                "click 0 minecraft:coal"));
        // Each position from x 11 to 16 gets a bundle at y 1, and the power and DMX cables are
        // both used on that same bundle.
        for (int x = 11; x <= 16; x++) {
            scene.addAll(List.of("use " + x + " 0 -720 clublights:cable_bundle", "use " + x + " 1 -720 clublights:power_cable",
                    "use " + x + " 1 -720 clublights:dmx_cable"));
        }
        // The fixtures stand beside the cable line at z -721 and z -719; the truss is used on the
        // bundle at 12 1 -720, so it lands at y 2 above it.
        scene.addAll(List.of("use 11 0 -721 clublights:lighting_desk", "use 13 0 -721 clublights:fog_dance_floor",
                "use 14 0 -721 clublights:moving_head", "use 15 0 -721 clublights:laser_projector",
                "use 16 0 -721 clublights:line_array_5", "use 11 0 -719 clublights:fog_machine",
                "use 12 0 -719 clublights:moving_head_spot", "use 13 0 -719 clublights:co2_cannon",
                "use 14 0 -719 clublights:led_bar", "use 15 0 -719 clublights:dance_floor",
                "use 16 0 -719 clublights:pa_speaker", "use 12 1 -720 clublights:truss",
                "use 11 1 -719", "click 0 clublights:fog_canister_5l_quick", "use 11 1 -719 sneak", "tick 5"));
        // The fog machine at 11 1 -719 is filled from a quick canister in slot 0 before the
        // sneak-use and the 5 ticks.
        Game.run(scene.toArray(String[]::new));
        // The fog machine's screen from the scene above is closed before the rendering checks.
        Minecraft.getInstance().gui.setScreen(null);
        // The lighting desk's data names its network in quotes; the group captures the name
        // without them.
        Matcher network = Pattern.compile("network:\"([^\"]+)\"").matcher(Game.run("data 11 1 -721"));
        assertTrue(network.find());
        String net = network.group(1);
        try {
            // Dimmer, red and ground fog for every fixture at address 1; the spot shows its ring pattern.
            String out = Game.run("/clublights fog realistic false", "/club set " + net + " 1 255", "/club set " + net + " 2 255",
                    "/club set " + net + " 6 255", "/club set " + net + " 11 2", "/club demo " + net, "tick 60");
            assertFalse(out.contains("Command failed") || out.contains("Exception"), out);
            // The client reports the particle classes it is running, and each of the three fog
            // kinds must be among them.
            Matcher particles = Pattern.compile("client particles: (.*)").matcher(out);
            assertTrue(particles.find(), out);
            for (String kind : List.of("MachineFogParticle", "GroundFogParticle", "Co2Particle")) {
                assertTrue(particles.group(1).contains(kind), kind + " in " + particles.group(1));
            }
            // A lit head submits its beam after the base, yoke and head; the spot its pattern; cables, truss and
            // the line array their geometry.
            assertEquals(4, submitted(new BlockPos(14, 1, -721)));
            assertEquals(4, submitted(new BlockPos(12, 1, -719)));
            // 12 1 -720 is the cable bundle, and 12 2 -720 above it is the truss placed on it.
            assertEquals(1, submitted(new BlockPos(12, 1, -720)));
            assertEquals(1, submitted(new BlockPos(12, 2, -720)));
            assertEquals(1, submitted(new BlockPos(16, 1, -721)));
            out = Game.run("/club stop " + net, "/club set " + net + " 1 0", "tick 20");
            assertFalse(out.contains("Command failed"), out);
            // After stop and a dimmer of 0, the head submits 3 pieces: its beam is gone and only
            // base, yoke and head remain.
            assertEquals(3, submitted(new BlockPos(14, 1, -721)));
        } finally {
            // Breaking the generator at 10 1 -720 also removes the power for the rest of the rig.
            Game.run("/clublights fog realistic true", "break 10 1 -720");
        }
    }

    @Test
    void jeiPluginRegistersCategoriesCatalystsInfoPagesAndHiddenItems() {
        String out = Game.run("jei");
        // Each category lists its title, size, recipe slots with their positions, and the items
        // each slot accepts.
        assertTrue(out.contains("""
                category clublights:blank_manufacturing "ClubLights / Rohlingmaschine" 170x76
                  recipe Manufacturing[press=false]
                    input 8,8: minecraft:coal|minecraft:charcoal
                    input 38,8: minecraft:slime_ball
                    output 118,8: clublights:record_blank
                """) && out.contains("""
                category clublights:record_pressing "ClubLights / Plattenpresse" 170x76
                  recipe Manufacturing[press=true]
                    input 18,8: clublights:record_blank
                    output 118,8: clublights:custom_record
                """) && out.contains("catalysts: clublights:blank_machine\n") && out.contains("catalysts: clublights:record_press\n"), out);
        // The data cables and the cable bundle are hidden from the JEI item list.
        assertTrue(out.contains("hidden: clublights:data_cable_a, clublights:data_cable_b, clublights:data_cable_c, clublights:cable_bundle"), out);
        List<String> pages = out.lines().filter(l -> l.startsWith("info ")).toList();
        // The body of guide page 9 is the text shared by the fluid plant and the canister info
        // pages.
        String guide = Component.translatable("clublights.guide.9.body").getString();
        // Exactly 9 info lines, of which seven are checked below and two are the record pages
        // checked in the loop.
        assertEquals(9, pages.size(), out);
        // The text must be translated; an untranslated key would start with "clublights.".
        assertFalse(guide.startsWith("clublights."), guide);
        for (String item : List.of("fluid_plant", "fog_canister_5l_standard", "fog_canister_5l_quick", "fog_canister_5l_heavy",
                "fog_canister_10l_standard", "fog_canister_10l_quick", "fog_canister_10l_heavy")) {
            assertTrue(pages.contains("info clublights:" + item + ": " + guide), out);
        }
        // Each category's arrow runs as long as its machine, and the time and energy it draws match its info page.
        for (boolean press : new boolean[] {false, true}) {
            // (?s) lets .*? cross lines, and the lazy match takes the first arrow and text after
            // the category's name.
            Matcher m = Pattern.compile("(?s)" + (press ? "record_pressing" : "blank_manufacturing")
                    + ".*?drawn: arrow of (\\d+) ticks.*?text: (\\d+ Sekunden) / ([^\n]*)").matcher(out);
            // A UtilityEntity built from the machine's default state at an unplaced position gives
            // the duration its machine runs.
            int ticks = new UtilityEntity(new BlockPos(0, 1, -740), (press ? ClubLights.PRESS : ClubLights.BLANK_MACHINE).get().defaultBlockState()).duration();
            // Whole seconds come from integer division by 20 ticks, so 200 ticks must read "10
            // Sekunden".
            assertTrue(m.find() && m.group(1).equals(ticks + "") && m.group(2).equals(ticks / 20 + " Sekunden"), out);
            // The same seconds and the rest of the text line after "insgesamt" must appear on the
            // info page of the category's output item.
            String figures = m.group(2) + ", insgesamt " + m.group(3);
            assertTrue(pages.stream().anyMatch(p -> p.startsWith("info clublights:" + (press ? "custom_record" : "record_blank")) && p.contains(figures)), out);
        }
    }

    @Test
    void gameTestsRunFromTheConsole() {
        // 60 game tests are registered with the launcher.
        assertEquals(60, Game.launcher().gameTests().all().size());
        // stanone names no game test, so only rig_pose runs and the summary counts just that one.
        String out = Game.run("test rig_pose", "test stanone");
        assertTrue(out.contains("PASS clublights:rig_pose after "), out);
        assertTrue(out.contains("1 passed, 0 failed"), out);
        assertTrue(out.contains("No game test named stanone"), out);
    }

    // Broken blocks give back their item once: a multi-block once for the whole (its other parts go with it), a shelf
    // its discs, a bundle its lanes.
    @Test
    void brokenBlocksDropTheirItemOnce() {
        // The line array is placed at y 1 and broken at y 4, one of its other parts; the lighting
        // desk is placed at x -4 and broken at x -5, so the break at x -3 finds nothing left and
        // drops nothing.
        String out = Game.run("use -20 0 -704 clublights:moving_head", "break -20 1 -704",
                "use -16 0 -704 clublights:disc_shelf", "use -16 1 -704", "click 0 minecraft:music_disc_cat",
                "click 1 minecraft:music_disc_13", "break -16 1 -704",
                "use -12 0 -704 clublights:line_array_5", "break -12 4 -704",
                "use -8 0 -704 clublights:cable_bundle", "use -8 1 -704 clublights:power_cable", "use -8 1 -704 clublights:dmx_cable",
                "break -8 1 -704", "use -4 0 -704 clublights:lighting_desk", "break -5 1 -704", "break -3 1 -704");
        // The disc shelf screen opened for its clicks is still open and is closed first.
        Minecraft.getInstance().gui.setScreen(null);
        // The "dropped" lines appear in the order of the breaks; the bundle gives back its two
        // cables and no bundle item.
        assertEquals(List.of("1 clublights:moving_head", "1 clublights:disc_shelf, 1 minecraft:music_disc_cat, 1 minecraft:music_disc_13",
                "1 clublights:line_array_5", "1 clublights:power_cable, 1 clublights:dmx_cable", "1 clublights:lighting_desk", "nothing"),
                Pattern.compile("dropped (.*)").matcher(out).results().map(m -> m.group(1)).toList(), out);
    }

    @Test
    void creativeTabsListTheirItemsInOrder() {
        Game.launcher();
        Map<String, String> tabs = new LinkedHashMap<>();
        for (var entry : BuiltInRegistries.CREATIVE_MODE_TAB.entries().entrySet()) {
            if (!entry.getKey().getNamespace().equals("clublights")) continue;
            CreativeModeTab tab = entry.getValue();
            // Each entry reads as tab name, the icon item in brackets, then the displayed items'
            // paths in order.
            tabs.put(entry.getKey().getPath(), tab.getDisplayName().getString() + " [" + id(tab.getIconItem()) + "] "
                    + tab.getDisplayItems().stream().map(StartTest::id).collect(Collectors.joining(" ")));
        }
        // Map.equals ignores order, so the order of the tabs themselves is checked on the next
        // line.
        assertEquals(Map.of(
                "lights", "ClubLights: Lights [moving_head] moving_head moving_head_spot led_bar laser_projector dance_floor"
                        + " fog_dance_floor fog_machine co2_cannon fire_jet",
                "control", "ClubLights: Control [lighting_desk] lighting_desk motor_desk effect_panel stage_panel motor_switch"
                        + " strobe_switch fog_switch blackout_switch floor_controller guide_book address_tool",
                "media", "ClubLights: Media [music_desk] music_desk pa_speaker subwoofer line_array_3 line_array_5 line_array_7"
                        + " line_array_10 video_panel video_receiver video_desk disc_shelf disc_case blank_machine record_press"
                        + " record_blank custom_record",
                "rigging", "ClubLights: Rigging [truss] truss chain_hoist club_generator club_battery power_cable dmx_cable"
                        + " audio_cable hdmi_cable cable_tool",
                "fluids", "ClubLights: Fluids [fluid_plant] fluid_plant water_filter fog_canister_5l fog_canister_10l"
                        + " water_canister_2l water_canister_5l water_canister_10l water_canister_15l fog_canister_5l_standard"
                        + " fog_canister_10l_standard fog_canister_5l_quick fog_canister_10l_quick fog_canister_5l_heavy"
                        + " fog_canister_10l_heavy"), tabs);
        assertEquals(List.of("lights", "control", "media", "rigging", "fluids"), List.copyOf(tabs.keySet()));
        // The filled canisters hold a full canister of their own fluid; every listed item has a plain name.
        List<ItemStack> fluids = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(Identifier.fromNamespaceAndPath("clublights", "fluids")).getDisplayItems();
        // Index 8 is fog_canister_5l_standard, the first filled canister in the fluids tab; six
        // filled canisters follow in pairs of 5 l and 10 l.
        for (int i = 0; i < 6; i++) {
            SimpleFluidContent content = fluids.get(8 + i).get(FogFluids.CONTENT.get());
            // Even i is a 5 l canister holding 5000 and odd i a 10 l one holding 10000; i = 3 is
            // fog_canister_10l_quick with 10000.
            assertEquals(i % 2 == 0 ? 5000 : 10000, content.getAmount());
            // i / 2 picks the fluid source: 0 and 1 share the first source, 2 and 3 the second, 4
            // and 5 the third.
            assertTrue(content.is(FogFluids.SOURCES.get(i / 2).get()));
        }
        // Every tab is checked, not only this mod's, so any listed item with a raw key in its name
        // fails.
        for (var tab : BuiltInRegistries.CREATIVE_MODE_TAB.values()) {
            for (ItemStack stack : tab.getDisplayItems()) assertFalse(stack.getHoverName().getString().contains("clublights."), id(stack));
        }
    }
}
