/*
 * Game tests for the internal power path, registered only when the clublights.infrastructureTests
 * system property is true. transfer checks InternalPower.pull across side modes, self-transfer,
 * consumer buffers and a foreign handler, then conservation over random pulls, and logs timing for
 * internal versus transactional pulls. network places a battery beside a 4×4 floor grid and checks
 * that Infrastructure.service debits exact demand and honours side-mode changes and exhaustion
 * within one tick.
 */
package de.dallelia.clublights;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Random;
import java.util.function.Consumer;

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
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;

public final class PowerOptimizationTests {
    public static void register(RegisterGameTestsEvent event) {
        // Boolean.getBoolean reads a JVM system property, so the tests are absent unless the JVM
        // is started with it set to true.
        if (!Boolean.getBoolean("clublights.infrastructureTests")) return;
        test(event, "power_internal_transfer", PowerOptimizationTests::transfer);
        test(event, "power_shared_sources", PowerOptimizationTests::network);
    }

    private static void test(RegisterGameTestsEvent event, String name, Consumer<GameTestHelper> test) {
        // One id names the environment, the test function key and the test itself.
        Identifier id = Identifier.fromNamespaceAndPath("clublights", name);
        Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(id);
        // Every test built here uses the infrastructure_large structure and simply forwards to the
        // given consumer.
        event.registerTest(id, new FunctionGameTestInstance(ResourceKey.create(Registries.TEST_FUNCTION, id),
                new TestData(environment, Identifier.fromNamespaceAndPath("clublights",
                        "infrastructure_large"), 150, 0, true)) {
            @Override public void run(GameTestHelper helper) { test.accept(helper); }
        });
    }

    private static void transfer(GameTestHelper helper) {
        BlockPos origin = helper.absolutePos(new BlockPos(2, 2, 2));
        // These entities are constructed directly, not placed in the level, so only their handlers
        // are exercised.
        UtilityEntity battery = new UtilityEntity(origin, ClubLights.BATTERY.get().defaultBlockState());
        HeadEntity first = new HeadEntity(origin.east(), ClubLights.HEAD.get().defaultBlockState());
        // Wraps the battery's east face, so that face's side mode governs what pull may move.
        EnergySide side = new EnergySide(battery, Direction.EAST.ordinal());

        for (int mode = 0; mode < 4; mode++) {
            battery.sideModes[Direction.EAST.ordinal()] = mode;
            // The target has room for exactly 20, so modes 0 and 2 move 20 of the battery's 100
            // and modes 1 and 3 move nothing; both buffers are checked to confirm nothing is lost
            // or created.
            battery.power.set(100); first.power.set(first.power.getCapacityAsInt() - 20);
            int moved = InternalPower.pull(side, first.power, 1000);
            int expected = mode == 0 || mode == 2 ? 20 : 0;
            helper.assertTrue(moved == expected && battery.power.getAmountAsInt() == 100 - expected
                    && first.power.getAmountAsInt() == first.power.getCapacityAsInt() - 20 + expected,
                    "live battery mode and partial target capacity conserve FE: " + mode);
        }
        battery.sideModes[Direction.EAST.ordinal()] = 0;
        helper.assertTrue(InternalPower.pull(side, battery.power, 100) == 0, "side wrapper cannot self-transfer");
        helper.assertTrue(InternalPower.available(first.power) == 0, "consumer buffers cannot become sources");

        // Capacity 1000, insert limit 1000, extract limit 7, so the transactional pull below is
        // capped at 7.
        var adjacent = new SimpleEnergyHandler(1000, 1000, 7);
        adjacent.set(100); first.power.set(0);
        // -1 tells the caller to use the transactional route for a handler InternalPower does not
        // handle.
        helper.assertTrue(InternalPower.pull(adjacent, first.power, 100) == -1,
                "external FE always selects transaction fallback");
        helper.assertTrue(EnergyTransfers.pull(adjacent, first.power, 100) == 7
                && adjacent.getAmountAsInt() == 93 && first.power.getAmountAsInt() == 7,
                "external extraction limit and energy conservation remain active");

        // A fixed seed makes the 5000 random pulls repeatable; the sum check proves energy only
        // moves between the battery and the 100 consumers.
        Random random = new Random(41);
        battery.power.set(1_000_000);
        long original = battery.power.getAmountAsInt();
        var consumers = new ArrayList<PowerPort>();
        for (int i = 0; i < 100; i++) consumers.add(
                new HeadEntity(origin, ClubLights.HEAD.get().defaultBlockState()).power);
        for (int i = 0; i < 5_000; i++) {
            var target = consumers.get(random.nextInt(consumers.size()));
            InternalPower.pull(side, target, random.nextInt(1_000));
        }
        helper.assertTrue(battery.power.getAmountAsInt() + consumers.stream()
                .mapToLong(EnergyHandler::getAmountAsInt).sum() == original,
                "many consumers conserve every FE without a simulated insertion");

        // Runs both paths first so neither timed loop pays for warm-up.
        for (int i = 0; i < 1_000; i++) {
            battery.power.set(100); first.power.set(0);
            InternalPower.pull(side, first.power, 4);
            battery.power.set(100); first.power.set(0);
            EnergyTransfers.pull(side, first.power, 4);
        }
        long started = System.nanoTime();
        for (int i = 0; i < 10_000; i++) {
            battery.power.set(100); first.power.set(0);
            EnergyTransfers.pull(side, first.power, 4);
        }
        long fallback = System.nanoTime() - started;
        started = System.nanoTime();
        for (int i = 0; i < 10_000; i++) {
            battery.power.set(100); first.power.set(0);
            InternalPower.pull(side, first.power, 4);
        }
        long optimised = System.nanoTime() - started;
        // Timings are only logged, never asserted, so a slow run still passes.
        LogUtils.getLogger().info("ClubLights isolated 10000-transfer benchmark: transactional={}ms internal={}ms",
                fallback / 1_000_000.0, optimised / 1_000_000.0);
        helper.succeed();
    }

    private static void network(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos origin = helper.absolutePos(new BlockPos(8, 2, 8));
        BlockPos battery = origin.west();
        level.setBlock(battery, ClubLights.BATTERY.get().defaultBlockState(), 3);
        var source = (UtilityEntity) level.getBlockEntity(battery);
        source.power.set(10_000);
        var floors = new ArrayList<FloorEntity>();
        for (int z = 0; z < 4; z++) for (int x = 0; x < 4; x++) {
            BlockPos position = origin.east(x).south(z);
            level.setBlock(position, ClubLights.FLOOR.get().defaultBlockState(), 3);
            floors.add((FloorEntity) level.getBlockEntity(position));
        }
        // Called after the blocks are placed and before any floor is serviced.
        Infrastructure.invalidate();
        int before = source.power.getAmountAsInt();
        for (var floor : floors) {
            floor.power.set(0);
            Infrastructure.service(level, floor.getBlockPos(), floor.power, 3, false);
            helper.assertTrue(floor.power.powered && floor.power.consumed == 3
                    && floor.power.getAmountAsInt() == 0, "no added reserve or changed floor consumption");
        }
        // Sixteen floors each demanding 3 must debit exactly 48.
        helper.assertTrue(source.power.getAmountAsInt() == before - 48,
                "shared floor network debits exact sum of tick demand");

        // Exercise the cached per-tick source path: new same-tick load claims
        // respect side direction and consume reserves rather than invent power.
        source.sideModes[Direction.EAST.ordinal()] = 1;
        for (var floor : floors) {
            // Resetting lastUse to Long.MIN_VALUE marks the floor unserved, so service handles it
            // again within the same tick.
            floor.power.lastUse = Long.MIN_VALUE;
            Infrastructure.service(level, floor.getBlockPos(), floor.power, 3, false);
            helper.assertTrue(!floor.power.powered && floor.power.consumed == 0,
                    "same-tick cached source respects input-only side");
        }
        // Mode 2 delivers again, matching transfer where modes 0 and 2 move energy.
        source.sideModes[Direction.EAST.ordinal()] = 2;
        for (var floor : floors) {
            floor.power.lastUse = Long.MIN_VALUE;
            Infrastructure.service(level, floor.getBlockPos(), floor.power, 3, false);
            helper.assertTrue(floor.power.powered, "same-tick source side re-enable takes effect");
        }
        // With the battery emptied, same-tick services must fail rather than draw on an earlier
        // amount.
        source.power.set(0);
        for (var floor : floors) {
            floor.power.lastUse = Long.MIN_VALUE;
            Infrastructure.service(level, floor.getBlockPos(), floor.power, 3, false);
            helper.assertTrue(!floor.power.powered && floor.power.getAmountAsInt() == 0,
                    "cached source never invents energy after exhaustion");
        }
        helper.succeed();
    }
}
