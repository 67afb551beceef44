/*
 * Drives the fog machine, fog switch, fluid plant, canisters and fog config through console lines
 * sent with Game.run, then checks server block entity fields, the client level's copies, the
 * client particle list and the printed console text. Each test builds at its own coordinates in
 * the one shared world. rig and casings are the setup helpers, and carry primes the cursor stack
 * that the next "click" command drops into an open screen's slot. Tests that change a global
 * setting (realistic mode, the server config) set it back in a finally block so later tests see
 * the default.
 */
package de.dallelia.clublights;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dallelia.clublights.client.MachineFogParticle;
import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.storage.LevelResource;
import org.junit.jupiter.api.Test;

// Fog machines, canisters, the fluid plant, water canisters and the fog config,
// run from the console in the area x -40..40, z -340..-300.
class FogTest {

    /**
     * The console's commands act as the player named "Console", found through the current server's
     * player list.
     */
    private static ServerPlayer player() { return MinecraftServer.current().getPlayerList().getPlayerByName("Console"); }

    /**
     * A position without a block entity gives null, which the cast passes through; any other block
     * entity type throws ClassCastException.
     */
    private static FogEntity fog(int x, int y, int z) { return (FogEntity) Game.level().getBlockEntity(new BlockPos(x, y, z)); }

    /**
     * y 1 is the bottom casing row, because casings put down with "use x 0 z up" land one block
     * above the clicked ground.
     */
    private static FluidPlantEntity plant(int x, int z) { return (FluidPlantEntity) Game.level().getBlockEntity(new BlockPos(x, 1, z)); }

    // What the next slot click puts down: a stack the player brought along (the console makes only plain stacks).
    private static void carry(ItemStack stack) { player().containerMenu.setCarried(stack); }

    // A fog machine on the ground at x 13 whose tank holds 5 L of standard fluid, a three-block desk at x 9..11 and a
    // power + DMX cable at x 12 between them, fed by a generator north of the cable.
    private static FogEntity rig(int z) {
        // The generator at z-1 is fuelled by opening it ("use 12 1 z-1") and clicking coal into
        // slot 0. The final "use 13 1 z" opens the fog machine's screen, so the click after it
        // lands in that machine's slot 0.
        Game.run("use 12 0 " + (z - 1) + " up clublights:club_generator", "use 12 1 " + (z - 1), "click 0 minecraft:coal",
                "use 10 0 " + z + " up clublights:lighting_desk", "use 13 0 " + z + " up clublights:fog_machine",
                "use 12 0 " + z + " up clublights:power_cable sneak", "use 12 1 " + z + " up clublights:dmx_cable sneak",
                "use 13 1 " + z);
        // The first argument is the canister size in litres, which is why the tests then expect
        // 5000 ml in the tank.
        carry(FogFluids.filled(5, 0));
        // The 20 ticks run before the caller's asserts, which expect the canister already emptied
        // into the tank.
        Game.run("click 0", "tick 20");
        return fog(13, 1, z);
    }

    // Fourteen casings in two rows from x west..west+6 at z; the plant's root is the east end of the bottom row.
    private static void casings(int west, int z) {
        // The outer loop runs over y, so y 0 lays all seven bottom casings (at y 1) before y 1
        // clicks on top of them to lay the upper row at y 2.
        for (int y = 0; y < 2; y++) for (int x = west; x < west + 7; x++) Game.run("use " + x + " " + y + " " + z + " up clublights:fluid_plant");
        Game.run("tick 2");
    }

    /**
     * Counts only MachineFogParticle instances, so particles from anything else in the client
     * world do not affect the result.
     */
    private static long fogParticles() throws ReflectiveOperationException {
        var field = ParticleEngine.class.getDeclaredField("particles");
        // getDeclaredField also returns non-public fields, but reading one needs setAccessible
        // first or get throws IllegalAccessException.
        field.setAccessible(true);
        return ((List<?>) field.get(Minecraft.getInstance().particleEngine)).stream().filter(MachineFogParticle.class::isInstance).count();
    }

    @Test
    void fogMachinePatchedFromItsScreenBurstsOnDmx() throws Exception {
        FogEntity fog = rig(-320);
        assertEquals(5000, fog.fluid(), "the canister in slot 0 fills the tank");
        assertTrue(fog.canister.is(FogFluids.CAN5.get()), "the emptied canister stays in slot 0");
        // Edit box 2 is the address field: 7 typed here is what fog.address holds after Patch.
        Game.run("tick 1", "type 2 7");
        assertTrue(Game.run("press Patch").contains("Pressed"));
        assertEquals(7, fog.address);
        assertTrue(fog.dataConnected && !fog.network.isEmpty(), "the machine is linked to the desk");

        // Sneak-using the machine toggles its power. After 100 ticks it is still warming up, as
        // the screen text then shows.
        Game.run("use 13 1 -320 sneak", "tick 100");
        assertTrue(fog.cycle.enabled);
        assertTrue(Game.run("use 13 1 -320", "screen").contains("text: Warming up"));
        Game.run("tick 1000");
        assertTrue(Game.run("screen").contains("text: Ready"));

        // Channel 7 is the address just patched. Setting it to 255 starts a burst, and fogStatus 3
        // is the bursting state (2 is warm and waiting, per the switch test).
        Game.run("/club set " + fog.network + " 7 255", "tick 10");
        assertEquals(255, fog.cycle.output);
        assertEquals(3, fog.fogStatus);
        assertTrue(fog.fluid() < 5000, "realistic bursts use fluid");
        // The block entity here comes from the client level, so this checks that the DMX value was
        // synced to the client copy.
        assertEquals(255, ((FogEntity) Minecraft.getInstance().level.getBlockEntity(new BlockPos(13, 1, -320))).values[0]);
        assertTrue(fogParticles() > 0, "the client shows the burst as machine fog");

        // A second sneak-use turns the machine off, and one tick later its output is already 0.
        Game.run("use 13 1 -320 sneak", "tick 1");
        assertFalse(fog.cycle.enabled);
        assertEquals(0, fog.cycle.output);
    }

    @Test
    void fogSwitchFiresAReadyMachine() {
        FogEntity fog = rig(-310);
        // Clicking the south face of the cable at z -310 places the switch at z -309, which is the
        // block pressed below.
        Game.run("use 12 1 -310 south clublights:fog_switch sneak", "use 13 1 -310 sneak", "tick 1100");
        assertEquals(2, fog.fogStatus, "warm and waiting for a trigger");
        String out = Game.run("use 12 1 -309", "tick 2");
        assertTrue(out.contains("Nebel AN"), out);
        assertEquals(255, fog.cycle.output, "a switch press starts a burst without DMX");
        assertTrue(fog.cycle.remaining > 0);
    }

    @Test
    void unrealisticFogFollowsDmxWithoutWarmUpOrFluid() {
        FogEntity fog = rig(-302);
        // Realistic mode is global, so finally turns it back on even when an assert fails.
        // Otherwise later tests would run without warm-up or fluid use.
        try {
            // Channel 1 is the machine's address as placed, since this rig is never patched. Two
            // ticks after power-on the channel is set, with no warm-up wait.
            Game.run("/clublights fog realistic false", "use 13 1 -302 sneak", "tick 2", "/club set " + fog.network + " 1 200", "tick 40");
            assertEquals(200, fog.cycle.output);
            assertEquals(5000, fog.fluid(), "no fluid is used");
            Game.run("/club set " + fog.network + " 1 0", "tick 2");
            assertEquals(0, fog.cycle.output);
        } finally {
            Game.run("/clublights fog realistic true");
        }
    }

    @Test
    void fogPatchScreenRejectsBadInput() {
        Game.run("use 30 0 -330 up clublights:fog_machine", "use 30 1 -330", "tick 1", "type 2 600");
        String out = Game.run("press Patch", "screen");
        assertTrue(out.contains("text: Universe 1-32768 and address"), out);
        // The refused patch leaves the address at 1, its value when the machine was placed.
        assertEquals(1, fog(30, 1, -330).address);
    }

    @Test
    void fogCanistersKeepSizeAndFluidAndShowThemInTheTooltip() {
        Game.run("use 20 0 -320 up clublights:fog_machine", "use 20 1 -320");
        // Worked case: the 10 L canister pours 10000 ml in. The empty 5 L canister clicked into
        // slot 1 takes 5000 back, which leaves 5000 in the tank.
        carry(FogFluids.filled(10, 2));
        Game.run("click 0", "click 1 clublights:fog_canister_5l", "tick 2");
        assertEquals(5000, fog(20, 1, -320).fluid(), "the 10 L canister went in and 5 L came out again");
        String empty = Game.run("hover 0");
        assertTrue(empty.contains("Empty Fog Canister (10 L)") && empty.contains("0.00 L (0 ml) / 10 L") && !empty.contains("Heavy"), empty);
        String full = Game.run("hover 1");
        assertTrue(full.contains("Fog Canister (5 L, Heavy)") && full.contains("5.00 L (5000 ml) / 5 L") && full.contains("  Heavy Fog"), full);
    }

    @Test
    void fluidPlantFormsFromCasingsAndFallsApartWhenBroken() {
        casings(-10, -338);
        assertTrue(plant(-4, -338) != null, "the root holds the plant");
        for (int x = -10; x <= -4; x++) assertTrue(Game.level().getBlockState(new BlockPos(x, 2, -338)).is(PlantContent.BLOCK.get()));
        // Breaking one block of the formed top row is enough to take the whole plant apart.
        Game.run("break -7 2 -338", "tick 1");
        assertTrue(plant(-4, -338) == null);
        for (int x = -10; x <= -4; x++) assertTrue(Game.level().getBlockState(new BlockPos(x, 1, -338)).is(PlantContent.CASING.get()));
        // "up" on the casing at y 1 puts the new casing at (-7, 2), filling the gap left by the
        // broken block.
        Game.run("use -7 1 -338 up clublights:fluid_plant", "tick 2");
        assertTrue(plant(-4, -338) != null, "a casing put back forms the plant again");
    }

    @Test
    void fluidPlantTurnsWaterAndPumpkinsIntoAFilledCanister() {
        casings(-10, -330);
        Game.run("use -3 0 -330 up clublights:club_generator", "use -3 1 -330", "click 0 minecraft:coal",
                "use -11 0 -330 up minecraft:barrel");
        // Each water source adds one litre, as the 2 L test shows with two sources filling its
        // canister. The five sources here therefore fill the 5 L canister.
        for (int x = -20; x <= -16; x++) Game.run("use " + x + " 0 -336 up minecraft:water_bucket");
        for (int x = -16; x >= -20; x--) Game.run("use " + x + " 1 -336 up clublights:water_canister_5l");
        // Using the filled canister on a casing pours it into the plant. The water filter goes on
        // the root, and the reopened screen takes two pumpkins in slot 0.
        Game.run("use -7 1 -330 clublights:water_canister_5l", "use -4 1 -330 clublights:water_filter",
                "use -7 1 -330", "click 0 minecraft:pumpkin", "click 0 minecraft:pumpkin");
        FluidPlantEntity plant = plant(-4, -330);
        assertEquals(5000, plant.amount(0), "five litres of water went in");
        // Worked case: the canister already holds 4800 ml, so the filling station needs to add 200
        // ml to reach the 5000 checked on the exported stack.
        carry(FogFluids.contained(5, 0, 4800));
        Game.run("click 2", "tick 1");
        // Each station's button is labelled with its name and "· Off"; one press each switches all
        // five on.
        for (String station : new String[] {"Filter", "Press", "Heater", "Mixer", "Filling"}) Game.run("press " + station + " · Off");
        Game.run("tick 800");

        ItemStack exported = ((ChestBlockEntity) Game.level().getBlockEntity(new BlockPos(-11, 1, -330))).getItem(0);
        assertTrue(exported.is(FogFluids.FILLED.get(0).get()), "the filled canister went into the barrel");
        assertEquals(5000, exported.get(FogFluids.CONTENT.get()).getAmount());
        assertTrue(plant.output.isEmpty() && plant.canister.isEmpty());
        assertTrue(plant.amount(0) < 5000 && plant.filter.getDamageValue() > 0, "the filter cleaned water");
        assertTrue(plant.pumpkin.isEmpty(), "both pumpkins were pressed");
        assertTrue(plant.amount(3) + plant.amount(6) > 0, "oil and filtered water became fog base");
        assertTrue(plant.temperature >= 1800);
    }

    @Test
    void waterCanisterFillsFromWaterAndPoursIntoThePlant() {
        casings(-30, -330);
        // Three sources for a 2 L canister: the first two fill it and the third stays, because a
        // full canister refuses more.
        Game.run("use -36 0 -336 up minecraft:water_bucket", "use -35 0 -336 up minecraft:water_bucket", "use -34 0 -336 up minecraft:water_bucket");
        Game.run("use -36 1 -336 up clublights:water_canister_2l", "use -35 1 -336 up clublights:water_canister_2l");
        String full = Game.run("use -34 1 -336 up clublights:water_canister_2l");
        assertTrue(full.contains("item FAIL"), "a full canister takes no more: " + full);
        assertTrue(Game.level().getBlockState(new BlockPos(-34, 1, -336)).is(Blocks.WATER));
        assertTrue(Game.level().getBlockState(new BlockPos(-36, 1, -336)).isAir(), "the water was taken up");
        assertEquals(2000, WaterCanisterItem.amount(player().getMainHandItem()));

        // Pouring into any casing of the plant reaches the root's tank at x -24, the east end of
        // the bottom row.
        Game.run("use -27 1 -330 clublights:water_canister_2l");
        assertEquals(2000, plant(-24, -330).amount(0));
        assertEquals(0, WaterCanisterItem.amount(player().getMainHandItem()));
        String tip = Game.run("use -27 1 -330", "click 32 clublights:water_canister_15l", "hover 32");
        assertTrue(tip.contains("Water Canister (15 L)") && tip.contains("0.00 L (0 ml) / 15 L"), tip);
    }

    @Test
    void fogConfigScreenEditsTheServerConfig() throws Exception {
        // The config file sits under the world folder, so the saved values can be read straight
        // from disk.
        var file = MinecraftServer.current().getWorldPath(LevelResource.ROOT).resolve("serverconfig/clublights-server.toml");
        try {
            String screen = Game.run("config", "screen");
            assertTrue(screen.contains("\"fogMachines.warmUpSeconds\" edit box 1 = \"60\""), screen);
            // Box 1 is warm-up seconds and box 2 is the burst limit. The 0 in box 2 is out of
            // range and refused, so the limit stays at 10.
            Game.run("type 1 2", "type 2 0", "press Done");
            assertEquals(2, FogSettings.WARM_SECONDS.get());
            assertEquals(10, FogSettings.BURST_SECONDS.get(), "a value out of range is not taken");
            String saved = Files.readString(file);
            assertTrue(saved.contains("warmUpSeconds = 2") && saved.contains("maxBurstSeconds = 10"), saved);

            Game.run("use 25 0 -320 up clublights:club_generator", "use 25 1 -320", "click 0 minecraft:coal",
                    "use 26 0 -320 up clublights:fog_machine", "use 26 1 -320");
            carry(FogFluids.filled(5, 1));
            // 45 ticks are just over two seconds at 20 ticks per second, so the two-second warm-up
            // has ended.
            Game.run("click 0", "use 26 1 -320 sneak", "tick 45");
            assertEquals(2, fog(26, 1, -320).fogStatus, "a two-second warm-up");
        } finally {
            // Writes 60 back even if an assert failed, because later tests rely on the standard
            // warm-up.
            Game.run("config", "type 1 60", "press Done");
        }
        assertEquals(60, FogSettings.WARM_SECONDS.get());
    }
}
