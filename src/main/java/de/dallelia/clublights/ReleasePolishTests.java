/*
 * Registers one game test, only when a JVM system property is set, that runs a fixed script of
 * assertions. It checks which sides CableCover requires for standing, mounted and truss blocks,
 * then feeds furnace fuels to generators through burn, switch-off, save/reload and resume, then
 * checks console boot timing on a music desk and a standalone ConsolePower. Tick methods are
 * called directly; the desk's boot boundary uses delayed callbacks, so the test succeeds only
 * after the 80-tick one.
 */
package de.dallelia.clublights;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

public final class ReleasePolishTests {
    public static void register(RegisterGameTestsEvent event) {
        // Without -Dclublights.infrastructureTests=true nothing is registered.
        if (!Boolean.getBoolean("clublights.infrastructureTests")) return;
        Identifier id = Identifier.fromNamespaceAndPath("clublights", "release_power_fuels");
        Holder<TestEnvironmentDefinition<?>> env = event.registerEnvironment(id);
        event.registerTest(id, new FunctionGameTestInstance(ResourceKey.create(Registries.TEST_FUNCTION, id),
                new TestData(env, Identifier.fromNamespaceAndPath("clublights", "infrastructure_large"),
                        120, 0, true)) {
            @Override
            public void run(GameTestHelper h) {
                ReleasePolishTests.runChecks(h);
            }
        });
    }

    private static void runChecks(GameTestHelper h) {
        ServerLevel l = h.getLevel();
        h.absolutePos(new BlockPos(1, 1, 1));
        for (BlockState state : List.of(ClubLights.MUSIC_DESK.get().defaultBlockState(),
                ClubLights.PA.get().defaultBlockState(), VideoContent.DESK.get().defaultBlockState(),
                ClubLights.BATTERY.get().defaultBlockState(), ClubLights.MOTOR_DESK.get().defaultBlockState()))
            for (Direction direction : Direction.values()) {
                // For each of the six directions, only UP may require a cover.
                h.assertTrue(CableCover.required(state, null, direction) == (direction == Direction.UP),
                        "standing devices cover only directly underneath: " + direction);
            }
        // All mount sides and four spins are tried; only the mount side may require a cover,
        // whatever the spin.
        for (BaseEntityBlock mounted : List.of(ClubLights.EFFECT_PANEL.get(), ClubLights.STAGE_PANEL.get(),
                ClubLights.CO2_JET.get(), ClubLights.FIRE_JET.get(), ClubLights.MOTOR_SWITCH.get()))
            for (Direction side : Direction.values()) for (int spin = 0; spin < 4; spin++) {
                BlockState state = mounted.defaultBlockState()
                        .setValue(HeadBlock.MOUNT, side).setValue(HeadBlock.SPIN, spin);
                for (Direction direction : Direction.values()) {
                    h.assertTrue(CableCover.required(state, null, direction) == (direction == side),
                            "mounted devices cover only their support cable: " + side + " / "
                                    + spin + " / " + direction);
                }
            }
        for (Direction direction : Direction.values())
            h.assertTrue(!CableCover.required(ClubLights.TRUSS.get().defaultBlockState(), null, direction),
                    "ordinary trusses remain open");
        // Each fuel gets its own generator at x = i + 2, so the five do not share state.
        Item[] fuels = {Items.COAL, Items.OAK_PLANKS, Items.STICK, Items.LAVA_BUCKET, Items.DRIED_KELP_BLOCK};
        for (int i = 0; i < fuels.length; i++) {
            h.setBlock(i + 2, 2, 2, ClubLights.GENERATOR.get());
            UtilityEntity g = h.getBlockEntity(new BlockPos(i + 2, 2, 2), UtilityEntity.class);
            g.inputA = new ItemStack(fuels[i]);
            // The expected burn length comes from the level's smelting fuel values, not fixed
            // numbers.
            int duration = g.inputA.getBurnTime(RecipeType.SMELTING, l.fuelValues());
            h.assertTrue(duration > 0 && g.canPlaceItem(0, g.inputA), "furnace fuel enters generator: " + fuels[i]);
            // One tick must take the item, leave duration - 1 fuel and store 500 energy.
            UtilityEntity.tick(l, g.getBlockPos(), g.getBlockState(), g);
            h.assertTrue(g.fuel == duration - 1 && g.power.getAmountAsInt() == 500,
                    "generator uses furnace burn duration: " + fuels[i]);
            if (fuels[i] == Items.LAVA_BUCKET)
                h.assertTrue(g.inputA.is(Items.BUCKET), "lava leaves exactly one empty bucket");
            int remaining = g.fuel, energy = g.power.getAmountAsInt();
            // Switched off, a tick must change neither fuel nor energy and generate nothing.
            g.togglePower();
            UtilityEntity.tick(l, g.getBlockPos(), g.getBlockState(), g);
            h.assertTrue(g.fuel == remaining && g.power.getAmountAsInt() == energy && g.generated == 0,
                    "off switch preserves remaining fuel and stops generation");
            // Save and load into a new entity; the off switch, remaining fuel and full burn length
            // must persist.
            UtilityEntity copy = (UtilityEntity)BlockEntity.loadStatic(g.getBlockPos(), g.getBlockState(),
                    g.saveWithFullMetadata(l.registryAccess()), l.registryAccess());
            h.assertTrue(copy != null && !copy.switchedOn && copy.fuel == remaining
                    && copy.fuelTotal == duration, "off switch and long fuel survive reload");
            // Switched on again, burning continues from the remainder: one tick less fuel, 500
            // more energy.
            g.togglePower();
            UtilityEntity.tick(l, g.getBlockPos(), g.getBlockState(), g);
            h.assertTrue(g.fuel == remaining - 1 && g.power.getAmountAsInt() == energy + 500,
                    "generator resumes remaining fuel");
        }
        UtilityEntity g = h.getBlockEntity(new BlockPos(2, 2, 2), UtilityEntity.class);
        h.assertTrue(!g.canPlaceItem(0, new ItemStack(Items.DIRT)), "nonfuel rejected");

        h.setBlock(3, 3, 3, ClubLights.MUSIC_DESK.get());
        MusicDeskEntity dj = h.getBlockEntity(new BlockPos(3, 3, 3), MusicDeskEntity.class);
        dj.power.set(40_000);
        // After togglePower the desk must not be ready, and switching the console on starts a boot
        // stamped with the current game time.
        dj.togglePower();
        h.assertTrue(!dj.ready(), "DJ switch turns console off");
        dj.consolePower.toggle(l.getGameTime(), true);
        h.assertTrue(!dj.ready(), "DJ waits through boot");
        long started = dj.consolePower.bootStart;
        // Both sides of the boundary: not ready at bootStart + 79, ready at + 80, four seconds at
        // 20 ticks per second.
        h.runAfterDelay(79, () -> h.assertTrue(!dj.consolePower.ready(started + 79),
                "DJ boot lasts full four seconds"));
        h.runAfterDelay(80, () -> {
            h.assertTrue(dj.consolePower.ready(started + 80), "DJ ready exactly after four seconds");
            MusicDeskEntity copy = (MusicDeskEntity)BlockEntity.loadStatic(dj.getBlockPos(), dj.getBlockState(),
                    dj.saveWithFullMetadata(l.registryAccess()), l.registryAccess());
            h.assertTrue(copy != null && copy.consolePower.on
                    && copy.consolePower.bootStart == started, "console state survives reload");
            // With a 300-tick boot, ready at 310 but not 309 shows the boot counts from the
            // tick-10 toggle; power returning at 500 restarts it, ready at 800.
            ConsolePower lighting = new ConsolePower(300);
            lighting.toggle(0, true); lighting.toggle(10, true);
            h.assertTrue(!lighting.ready(309) && lighting.ready(310), "lighting console has fifteen-second boot");
            lighting.tick(400, false); h.assertTrue(lighting.on, "outage retains switch position");
            lighting.tick(500, true);
            h.assertTrue(!lighting.ready(799) && lighting.ready(800), "power return restarts full boot");
            h.succeed();
        });
    }
}
