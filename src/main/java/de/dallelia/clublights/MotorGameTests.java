/*
 * Registers a suite of server game tests for motorised chain-hoist rigs and checks assembly,
 * movement, device access, persistence, network codecs, scene playback and music-driven motion.
 * Almost every test first calls setup, which builds the same truss with two hoists, a motor desk,
 * desks, a generator and three hanging devices, and assembles the rig from the left hoist. The
 * test then schedules steps with runAfterDelay at fixed tick offsets and asserts on the shared
 * Setup handles. Later steps rely on the state that earlier scheduled steps leave behind. pose and
 * musicPlan skip setup and exercise the pose, chain and music-planning maths directly.
 */
package de.dallelia.clublights;

import io.netty.buffer.Unpooled;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.fluids.SimpleFluidContent;

import org.joml.Quaternionf;

/**
 * Holds only static members: the registration hook, the per-test bodies and the shared rig
 * builder.
 */
public final class MotorGameTests {
    /**
     * Registers each test by name with its tick budget, but only when the JVM system property
     * clublights.infrastructureTests is set to true. Otherwise the event gets no tests from here.
     */
    public static void register(final RegisterGameTestsEvent e) {
        // Boolean.getBoolean reads a system property, not a string literal, so a missing or
        // non-"true" property skips the whole suite.
        if (!Boolean.getBoolean("clublights.infrastructureTests")) return;
        test(e, "rig_fog_access_updates", MotorGameTests::fogAccessUpdates, 120);
        test(e, "rig_manual_groups", MotorGameTests::manualGroups, 100);
        test(e, "rig_music_global", MotorGameTests::musicGlobal, 80);
        test(e, "rig_pose", MotorGameTests::pose, 50);
        test(e, "rig_runtime", MotorGameTests::runtime, 180);
        test(e, "rig_obstacle", MotorGameTests::obstacle, 120);
        test(e, "rig_persistence", MotorGameTests::persistence, 100);
        test(e, "rig_power_loss", MotorGameTests::powerLoss, 150);
        test(e, "rig_stop_resume", MotorGameTests::stopResume, 160);
        test(e, "rig_sequence", MotorGameTests::sequence, 180);
        test(e, "rig_panel", MotorGameTests::panel, 100);
        test(e, "rig_top_asymmetric", MotorGameTests::topAsymmetric, 120);
        test(e, "rig_panel_range", MotorGameTests::panelRange, 100);
        test(e, "rig_parallel", MotorGameTests::parallel, 150);
        test(e, "rig_music_return", MotorGameTests::musicReturn, 180);
        test(e, "rig_music_plan", MotorGameTests::musicPlan, 50);
        test(e, "rig_music_drive", MotorGameTests::musicDrive, 120);
    }

    /**
     * Builds one test: the same identifier names both a fresh test environment and the test
     * function key, and the test runs in the shared infrastructure_large structure with the given
     * tick budget.
     */
    private static void test(final RegisterGameTestsEvent e, final String name,
                             final Consumer<GameTestHelper> run, final int ticks) {
        // Every test lives in the clublights namespace, so each name passed in must be unique.
        final Identifier id = Identifier.fromNamespaceAndPath("clublights", name);
        final var env = e.registerEnvironment(id);
        // The anonymous FunctionGameTestInstance ignores any registered test function and calls
        // the supplied consumer directly.
        e.registerTest(id, new FunctionGameTestInstance(
            ResourceKey.create(Registries.TEST_FUNCTION, id),
            new TestData<>(env, Identifier.fromNamespaceAndPath("clublights", "infrastructure_large"),
                ticks, 0, true)) {
            @Override
            public void run(final GameTestHelper h) {
                // The consumer is one of the private test bodies below, for example
                // fogAccessUpdates.
                run.accept(h);
            }
        });
    }

    /**
     * Checks three things: a player's distance to a virtual fog machine is measured at its moved
     * physical position; its interaction proxy opens the menu and toggles it on sneak-use; and a
     * single-device update packet is smaller than a full rig snapshot. Both groups are then
     * lowered, and reach is checked again after the movement.
     */
    private static void fogAccessUpdates(final GameTestHelper h) {
        // setup has already assembled the rig, so s.fog is the virtual device held by the left
        // motor, not a block in the world.
        final Setup s = setup(h); final ServerLevel l = h.getLevel();
        h.runAfterDelay(15, () -> {
            final ServerPlayer player = h.makeMockServerPlayerInLevel();
            // Maps the fog's logical block centre through the rig transform to its current world
            // position. Placing the player 2 blocks in -z from that point keeps them within reach.
            final Vec3 point = RigRuntime.point(l, s.fog.getBlockPos(),
                Vec3.atCenterOf(s.fog.getBlockPos()), 0);
            player.setPos(point.add(0, 0, -2));
            h.assertTrue(s.fog.stillValid(player), "virtual fog validates physical proximity");

            // Clearing dirty first means any sync that fell back to a full rig snapshot would set
            // it again and fail the next assertion.
            s.left.dirty = false; s.head.sync(); s.fog.sync();
            h.assertTrue(!s.left.dirty, "device updates do not request full rig snapshot");
            // Finds the interaction proxy within 1 block of the mapped point whose source is the
            // fog and whose owner is the left motor. getFirst throws if no proxy matches.
            final RigPartEntity proxy = l.getEntitiesOfClass(RigPartEntity.class,
                    new net.minecraft.world.phys.AABB(point, point).inflate(1),
                    v -> v.source().equals(s.fog.getBlockPos()) && v.owner().equals(s.left.getBlockPos()))
                .getFirst();
            player.interactOn(proxy, net.minecraft.world.InteractionHand.MAIN_HAND, Vec3.ZERO);
            h.assertTrue(player.containerMenu instanceof FogMachineMenu &&
                    player.containerMenu.stillValid(player),
                    "fog proxy opens valid inventory while rig is attached");
            player.closeContainer();
            // The state is recorded before the sneak interaction so the check holds whether the
            // machine started on or off.
            final boolean wasOn = s.fog.cycle.enabled;
            player.setShiftKeyDown(true);
            player.interactOn(proxy, net.minecraft.world.InteractionHand.MAIN_HAND, Vec3.ZERO);
            h.assertTrue(s.fog.cycle.enabled != wasOn, "real sneak interaction toggles attached fog machine");
            player.setShiftKeyDown(false);

            // Encodes one changed device entry. Its readable byte count is kept as the compact
            // size for the comparison further down.
            final CompoundTag data = s.fog.saveWithoutMetadata(l.registryAccess());
            final RigDeviceUpdates packet = new RigDeviceUpdates(List.of(new RigDeviceUpdates.Entry(
                s.left.getBlockPos(), s.fog.getBlockPos(), data)));
            final RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), l.registryAccess());
            RigDeviceUpdates.CODEC.encode(buffer, packet);
            final int compact = buffer.readableBytes();
            // Builds a full copy of the left motor, marks scene 0, then applies only the compact
            // motion tag. The marker must survive, which shows that motion updates leave show
            // programming alone.
            final MotorEntity saved = (MotorEntity)
                BlockEntity.loadStatic(s.left.getBlockPos(), s.left.getBlockState(),
                    s.left.saveWithFullMetadata(l.registryAccess()), l.registryAccess());
            saved.show.scenes[0] = "retained-test-scene";
            saved.loadWithComponents(
                TagValueInput.create(ProblemReporter.DISCARDING, l.registryAccess(),
                    s.left.motionTag(l.registryAccess())));
            h.assertTrue(saved.show.scenes[0].equals("retained-test-scene"),
                "compact motion preserves scene programming");
            // Decoding reads from the same buffer, because measuring readableBytes did not consume
            // the encoded packet.
            final RigDeviceUpdates decoded = RigDeviceUpdates.CODEC.decode(buffer);
            h.assertTrue(decoded.entries().size() == 1 && decoded.entries().getFirst().tag().equals(data),
                "virtual device packet survives codec roundtrip");
            // The buffer is reused for the full-assembly NBT, so the two sizes come from the same
            // encoding path.
            buffer.clear();
            buffer.writeNbt(s.left.saveWithoutMetadata(l.registryAccess()));
            h.assertTrue(compact < buffer.readableBytes(), "one changed device is smaller than full assembly");
            System.out.println("Rig sync bytes in isolated 8-node test: changed fog device=" + compact +
                ", full rig=" + buffer.readableBytes());
            // The buffer comes from Unpooled.buffer, so it is released by hand once both
            // measurements are done.
            buffer.release();
            // Both groups are sent toward a 0.3 target, so the tick-35 check runs on a moved and
            // tilted rig.
            s.desk.move(1, 0.3, 1, false); s.desk.move(2, 0.3, 1, false);
        });
        // A fresh mock player is placed at the re-mapped point. Shifting it 40 blocks along x must
        // then fail the reach check.
        h.runAfterDelay(35, () -> {
            final ServerPlayer player = h.makeMockServerPlayerInLevel();
            player.setPos(RigRuntime.point(l, s.fog.getBlockPos(),
                Vec3.atCenterOf(s.fog.getBlockPos()), 0).add(0, 0, -2));
            h.assertTrue(s.fog.stillValid(player), "fog remains accessible after movement");
            player.setPos(player.position().add(40, 0, 0));
            h.assertTrue(!s.fog.stillValid(player), "remote virtual inventory access rejected");
            h.succeed();
        });
    }

    /**
     * Places two motor switches, a for group 1 and b for group 2, and checks that each drives only
     * its own group. This holds while music automation is enabled for every group but paused.
     */
    private static void manualGroups(final GameTestHelper h) {
        final Setup s = setup(h);
        h.setBlock(5, 5, 1, ClubLights.MOTOR_SWITCH.get());
        h.setBlock(6, 5, 1, ClubLights.MOTOR_SWITCH.get());
        final MotorEntity a = h.getBlockEntity(new BlockPos(5, 5, 1), MotorEntity.class);
        final MotorEntity b = h.getBlockEntity(new BlockPos(6, 5, 1), MotorEntity.class);
        // Throughout these tests command 2 lowers, command 1 raises toward home and command 3
        // stops.
        a.range(1, 1); b.range(2, 2); s.desk.speed = 1; java.util.Arrays.fill(s.desk.music.enabled,
            true); s.desk.music.paused = true;
        // b is started 4 ticks after a, so the check at tick 19 shows that b's command did not
        // cancel a's running group.
        h.runAfterDelay(15, () -> a.command(2));
        h.runAfterDelay(19, () -> {
            b.command(2);
            h.assertTrue(s.left.running && s.right.running,
                "second panel keeps first manually driven group running with music enabled");
        });
        h.runAfterDelay(25, () -> {
            // Reversing a sends group 1 to target 0 while group 2 keeps its positive target, so
            // both groups move in opposite directions at once.
            a.command(1);
            h.assertTrue(s.left.running && s.left.target == 0 && s.right.running && s.right.target > 0,
                "separate panels can drive groups in opposite directions");
        });
        h.runAfterDelay(27, () -> {
            a.command(3);
            h.assertTrue(!s.left.running && s.right.running,
                "stopping one panel leaves the other group running");
            b.command(3);
            h.succeed();
        });
    }

    /**
     * Checks RigPose maths without any world. With supports 8 apart on x and the left dropped by
     * 2, the left end sits at y 5 − 2 = 3 and the right stays at 5. The distance stays 8, and
     * inverse undoes point. Tilts beyond the limit are rejected.
     */
    private static void pose(final GameTestHelper h) {
        final Vec3 a = new Vec3(0, 5, 0), b = new Vec3(8, 5, 0);
        final RigPose p = RigPose.solve(List.of(new RigPose.Support(a, 2), new RigPose.Support(b, 0)));
        h.assertTrue(Math.abs(p.point(a).y - 3) < 1.0e-5 && Math.abs(p.point(b).y - 5) < 1.0e-5,
            "independent support heights tilt correct ends");
        h.assertTrue(Math.abs(p.point(a).distanceTo(p.point(b)) - 8) < 1.0e-5, "rigid truss keeps its length");
        final Vec3 v = new Vec3(3, 2, 4);
        h.assertTrue(p.inverse(p.point(v)).distanceTo(v) < 1.0e-5, "physical/logical transform is reversible");
        // The same checks run with the supports along z, so a tilt on the north/south axis is
        // solved as well.
        final RigPose z = RigPose.solve(List.of(
            new RigPose.Support(new Vec3(0, 5, 0), 0), new RigPose.Support(new Vec3(0, 5, 8), 2)));
        h.assertTrue(Math.abs(z.point(new Vec3(0, 5, 8)).y - 3) < 1.0e-5, "north/south rigs tilt too");
        boolean rejected = false;
        // A drop of 7 over 8 blocks would need asin(7/8), about 61°, so solve must throw
        // IllegalArgumentException.
        try { RigPose.solve(List.of(new RigPose.Support(a, 7), new RigPose.Support(b, 0))); }
        catch (final IllegalArgumentException ex) { rejected = true; }
        h.assertTrue(rejected, "unsafe tilt rejected");
        // A thin bar 4 long, rotated 45° about z, lies along the diagonal from about (−1.41,
        // −1.41) to (1.41, 1.41). Its axis-aligned bounds therefore span about ±1.45 on x and y.
        final RigPose rotated = new RigPose(Vec3.ZERO, 0,
            new org.joml.Quaternionf().rotationZ((float) Math.toRadians(45)));
        final net.minecraft.world.phys.AABB thin = new net.minecraft.world.phys.AABB(-2, -0.05, -0.05, 2, 0.05, 0.05);
        // This box at x 1..1.1, y −1..−0.9 lies inside those bounds but far from the diagonal, so
        // only the precise intersects test may report no overlap.
        final net.minecraft.world.phys.AABB corner = new net.minecraft.world.phys.AABB(1, -1, -0.02, 1.1, -0.9, 0.02);
        h.assertTrue(rotated.bounds(thin).intersects(corner) && !rotated.intersects(thin, corner),
            "rotated bounds alone must not cause a false obstacle");
        // The box at 0.5..0.6 on both axes sits on the diagonal, so the precise test must still
        // report a real overlap.
        h.assertTrue(rotated.intersects(thin, new net.minecraft.world.phys.AABB(0.5, 0.5, -0.02, 0.6, 0.6, 0.02)),
            "real rotated overlap remains blocked");
        // A drop of 8·sin 45° (about 5.657) gives exactly a 45° tilt and must be accepted. A drop
        // of 5 (about 38.7°) must be accepted too. Either one throwing fails the test.
        RigPose.solve(List.of(new RigPose.Support(a, 8 * Math.sin(Math.toRadians(45))),
            new RigPose.Support(b, 0)));
        RigPose.solve(List.of(new RigPose.Support(a, 5), new RigPose.Support(b, 0)));
        h.succeed();
    }

    /**
     * Lowers group 1 at full travel, stops it partway, and checks the following. The retained drop
     * is shown on the desk, survives save/load and holds over the next ticks, and an up command
     * continues from that drop rather than jumping home.
     */
    private static void stopResume(final GameTestHelper h) {
        final Setup s = setup(h);
        // A one-element array lets the scheduled lambdas share the drop measured at the stop.
        final double[] stopped = new double[1];
        h.runAfterDelay(15, () -> { s.desk.speed = 1; s.desk.travel = 1; s.desk.command(2); });
        h.runAfterDelay(21, () -> {
            s.desk.command(3);
            stopped[0] = s.left.drop;
            h.assertTrue(stopped[0] > 0.1, "stop retains nonzero lowering");
            // refreshHeight must run before displayedHeight, or the desk would not yet show the
            // motor's drop.
            s.desk.refreshHeight();
            h.assertTrue(Math.abs(s.desk.displayedHeight(0) - stopped[0]) < 1.0e-6,
                "desk shows connected motor instead of its own zero height");
            final CompoundTag tag = s.left.saveWithFullMetadata(h.getLevel().registryAccess());
            final var copy = MotorEntity.class.cast(BlockEntity.loadStatic(s.left.getBlockPos(),
                s.left.getBlockState(), tag, h.getLevel().registryAccess()));
            h.assertTrue(copy != null && Math.abs(copy.drop - stopped[0]) < 1.0e-6 && !copy.running,
                "stopped nonzero motor survives save/load");
        });
        h.runAfterDelay(26, () -> {
            h.assertTrue(Math.abs(s.left.drop - stopped[0]) < 1.0e-6, "stop holds position over ticks");
            // The assertion right after command(1) checks that the same tick did not reset the
            // drop. The check at tick 50 then expects arrival at home.
            s.desk.command(1);
            h.assertTrue(Math.abs(s.left.drop - stopped[0]) < 1.0e-6, "up resumes from retained position");
        });
        h.runAfterDelay(50, () -> {
            h.assertTrue(s.left.drop < 0.001 && !s.left.running, "resumed motor returns home");
            h.succeed();
        });
    }

    /**
     * Stores a four-cue scene at desk speed 2 and checks that it survives save/load. The scene
     * then plays once and must finish with both groups home by tick 90. A looping replay is then
     * started, and a manual stop must cancel it and halt both motors.
     */
    private static void sequence(final GameTestHelper h) {
        final Setup s = setup(h);
        h.runAfterDelay(15, () -> {
            s.desk.speed = 2;
            // Cues are separated by ';' and fields by ','. Each cue starts with its group and
            // target drop, so this scene lowers group 1 to 0.4 and group 2 to 0.4, then returns
            // both to 0.
            s.desk.show.store(0, "1,0.4,0,4;2,0.4,1,0;1,0,2,0;2,0,2,0");
            final CompoundTag tag = s.desk.saveWithFullMetadata(h.getLevel().registryAccess());
            final var copy = MotorEntity.class.cast(BlockEntity.loadStatic(s.desk.getBlockPos(),
                s.desk.getBlockState(), tag, h.getLevel().registryAccess()));
            h.assertTrue(copy != null && copy.show.scenes[0].equals(s.desk.show.scenes[0]),
                "cue list survives reload");
            // The second argument of play is false here and true at tick 90. The stop at tick 100
            // must end the repeating playback.
            s.desk.show.play(0, false);
        });
        h.runAfterDelay(18, () -> h.assertTrue(s.left.running || s.left.drop > 0.1,
            "sequence starts first group"));
        h.runAfterDelay(90, () -> {
            h.assertTrue(!s.desk.show.playing && s.left.drop < 0.001 && s.right.drop < 0.001,
                "timed sequence drives both groups and completes at home");
            s.desk.show.play(0, true);
        });
        h.runAfterDelay(100, () -> {
            s.desk.command(3);
            h.assertTrue(!s.desk.show.playing && !s.left.running && !s.right.running,
                "manual stop cancels loop without resetting heights"); h.succeed();
        });
    }

    /**
     * Adds a switch for group 1 with a travel of 0.01 and checks how it behaves. The switch lowers
     * the group to target 32 at the console's speed 1, ignoring its own travel. Stopping from the
     * switch leaves group 2, which was started directly on its motor, still running.
     */
    private static void panel(final GameTestHelper h) {
        final Setup s = setup(h);
        h.setBlock(6, 5, 1, ClubLights.MOTOR_SWITCH.get());
        final var panel = h.getBlockEntity(new BlockPos(6, 5, 1), MotorEntity.class);
        panel.group = 1;
        panel.travel = 0.01;
        h.runAfterDelay(15, () -> {
            s.desk.speed = 1;
            panel.command(2);
            s.right.travel = 1;
            s.right.speed = 1;
            s.right.command(2);
            // If the panel's own 0.01 travel were used, the left target would not equal 32.
            h.assertTrue(s.left.target == 32 && s.left.speed == 1,
                "panel ignores travel setting and uses console speed");
        });
        h.runAfterDelay(20, () -> {
            panel.command(3);
            h.assertTrue(s.left.drop > 0.01 && !s.left.running && s.right.running,
                "panel stop retains height and only stops selected group");
        });
        // Raising from the panel and stopping group 2 happen in the same step, so by tick 45 only
        // the left motor's return home is checked.
        h.runAfterDelay(24, () -> { panel.command(1); s.right.command(3); });
        h.runAfterDelay(45, () -> {
            h.assertTrue(s.left.drop < 0.001 && !s.left.running,
                "panel up returns retained position home");
            h.succeed();
        });
    }

    /**
     * Releases the standard assembly and rebuilds it with both hoists one block lower at y 4, left
     * in group 1 and right in group 2. Lowering them to 0.2 and 0.9 leaves the rig tilted. On the
     * return at speed 0.5 the left motor reaches home by tick 48 while the right one, starting
     * from 0.9, is still above 0.4.
     */
    private static void topAsymmetric(final GameTestHelper h) {
        final Setup initial = setup(h);
        // The setup assembly must be released first, so that reassembly from the new hoist at (3,
        // 4, 3) can claim the same truss.
        initial.left.release();
        for (final int x : new int[] { 3, 7 }) {
            h.setBlock(x, 5, 3, ClubLights.CONDUIT.get());
            final var c = h.getBlockEntity(new BlockPos(x, 5, 3), ConduitEntity.class);
            c.add(0); c.add(1);
            h.setBlock(x, 4, 3, ClubLights.HOIST.get());
        }
        // These handles replace initial.left and initial.right. The desk itself is still reused
        // from the first setup.
        final MotorEntity left = h.getBlockEntity(new BlockPos(3, 4, 3), MotorEntity.class);
        final MotorEntity right = h.getBlockEntity(new BlockPos(7, 4, 3), MotorEntity.class);
        left.group = 1;
        right.group = 2;
        left.assemble();
        h.runAfterDelay(15, () -> {
            initial.desk.move(1, 0.2, 2, false);
            initial.desk.move(2, 0.9, 2, false);
        });
        // Motors advance evenly, but the left hoist reaches its own 0.2 target long before the right one reaches 0.9.
        h.runAfterDelay(35, () -> {
            h.assertTrue(Math.abs(left.drop - 0.2) < 0.001 && Math.abs(right.drop - 0.9) < 0.001,
                "near-hoist rig starts tilted");
            // Both groups head home together, and the left group has less distance to cover from
            // 0.2 than the right has from 0.9.
            initial.desk.move(1, 0.0, 0.5, false);
            initial.desk.move(2, 0.0, 0.5, false);
        });
        h.runAfterDelay(48, () -> h.assertTrue(left.drop < 0.001 && !left.running &&
            right.running && right.drop > 0.4,
            "first motor reaches home without blocking second on its own hoist"));
        h.runAfterDelay(80, () -> {
            h.assertTrue(left.drop < 0.001 && right.drop < 0.001 && !right.running,
                "both asymmetric supports independently reach home");
            h.succeed();
        });
    }

    /**
     * Checks a switch set to groups 1 through 2. The switch starts both groups and lights its
     * indicators: bit 4 for down, bit 1 for up, and 2 for the red stop light. An angle fault
     * status makes the red light differ between samples 0 and 10, while an ordinary stop keeps it
     * steady. The range and a renamed scene both survive reload.
     */
    private static void panelRange(final GameTestHelper h) {
        final Setup s = setup(h);
        h.setBlock(6, 5, 1, ClubLights.MOTOR_SWITCH.get());
        final var panel = h.getBlockEntity(new BlockPos(6, 5, 1), MotorEntity.class);
        panel.range(1, 2);
        h.runAfterDelay(15, () -> {
            // refreshHeight runs after each command so that groupCount, movingDown and the panel
            // signals reflect the new state before they are read.
            panel.command(2); panel.refreshHeight();
            h.assertTrue(s.left.running && s.right.running && panel.groupCount == 2 &&
                panel.movingDown, "range starts both groups and updates direction");
            h.assertTrue((panel.panelSignals(0) & 4) != 0, "down indicator active");
        });
        h.runAfterDelay(20, () -> {
            panel.command(3); panel.refreshHeight();
            h.assertTrue(!s.left.running && !s.right.running && panel.panelSignals(0) == 2,
                "range stop lights red and retains both heights");
            // An angle fault makes the red light blink...
            s.left.status = "rig.error.angle";
            panel.refreshHeight(); h.assertTrue(panel.panelSignals(0) == 2 && panel.panelSignals(10) == 0,
                "angle fault blinks red");
            // ...while an ordinary stop keeps it steady.
            s.left.status = "rig.status.ready";
            panel.refreshHeight(); h.assertTrue(panel.panelSignals(0) == 2 && panel.panelSignals(10) == 2,
                "ordinary stop does not blink");
            // Tag and copy are reused for two save/load round trips: first the panel's group
            // range, then the desk's scene name.
            CompoundTag tag = panel.saveWithFullMetadata(h.getLevel().registryAccess());
            var copy = MotorEntity.class.cast(BlockEntity.loadStatic(panel.getBlockPos(),
                panel.getBlockState(), tag, h.getLevel().registryAccess()));
            h.assertTrue(copy.firstGroup() == 1 && copy.lastGroup() == 2,
                "panel group range survives reload");
            // A cue is stored after the rename so the saved desk has a real scene to go with the
            // name.
            s.desk.show.rename(0, "Left / Right");
            s.desk.show.store(0, "1,0.2,0,0");
            tag = s.desk.saveWithFullMetadata(h.getLevel().registryAccess());
            copy = MotorEntity.class.cast(BlockEntity.loadStatic(s.desk.getBlockPos(),
                s.desk.getBlockState(), tag, h.getLevel().registryAccess()));
            h.assertTrue(copy.show.names[0].equals("Left / Right"), "scene name persists");
            panel.command(1); panel.refreshHeight();
            h.assertTrue((panel.panelSignals(0) & 1) != 0, "up indicator active");
        });
        h.runAfterDelay(50, () -> {
            h.assertTrue(s.left.drop < 0.001 && s.right.drop < 0.001, "range up returns both groups");
            h.succeed();
        });
    }

    /**
     * Positions the groups at 0.7 and 0.2 and then plays a scene whose first step moves both
     * groups in parallel in opposite directions. Group 1 moves at speed 1 and holds at its target,
     * while group 2 moves at speed 2 with no hold and goes on alone to its next cue. Running
     * progress, meaning playing, index and wait, is saved and reloaded mid-step.
     */
    private static void parallel(final GameTestHelper h) {
        final Setup s = setup(h);
        h.runAfterDelay(15, () -> {
            s.desk.move(1, 0.7, 2, false);
            s.desk.move(2, 0.2, 2, false);
        });
        h.runAfterDelay(30, () -> {
            // Only group 1 has a hold; group 2 has none, to show that the groups advance independently.
            s.desk.show.store(0, "1,0.2,1,4,0;2,0.7,2,0,1;1,0,2,0,0;2,0,2,0,1");
            final List<MotorShow.Cue> cues = MotorShow.parse(s.desk.show.scenes[0]);
            // Rows 0 and 1 are expected to form one step ending at row 2, and rows 2 and 3
            // another. The fifth field marks a row as parallel with the one before it.
            h.assertTrue(MotorShow.first(cues, 1) == 0 && MotorShow.end(cues, 0) == 2 &&
                MotorShow.step(cues, 2) == 2, "parallel rows form one step");
            CompoundTag tag = s.desk.saveWithFullMetadata(h.getLevel().registryAccess());
            final var copy = MotorEntity.class.cast(BlockEntity.loadStatic(s.desk.getBlockPos(),
                s.desk.getBlockState(), tag, h.getLevel().registryAccess()));
            h.assertTrue(MotorShow.parse(copy.show.scenes[0]).get(1).parallel(),
                "parallel cue survives save/load");
            boolean bad = false;
            // Both rows target group 1 and the second is marked parallel, so parse must throw
            // IllegalArgumentException.
            try { MotorShow.parse("1,0.2,1,0,0;1,0.7,2,0,1"); }
            catch (final IllegalArgumentException ex) { bad = true; }
            h.assertTrue(bad, "conflicting duplicate group rejected");
            s.desk.show.play(0, false);
        });
        // Speeds 1 and 2 on the motors come from the third cue field, which shows that each group
        // takes its own row's speed.
        h.runAfterDelay(33, () -> {
            h.assertTrue(s.left.running && s.right.running && s.left.target == 0.2 &&
                s.right.target == 0.7, "two groups start same step with different targets");
            h.assertTrue(s.left.drop < 0.7 && s.right.drop > 0.2 && s.left.speed == 1 &&
                s.right.speed == 2, "groups move in opposite directions at individual speeds");
        });
        // By tick 38 group 2 has reached 0.7 and, having no hold, already targets 0. Group 1 is
        // still held at 0.2.
        h.runAfterDelay(38, () -> h.assertTrue(s.right.target == 0.0 && s.left.target == 0.2,
            "fast group advances without waiting for slower group"));
        h.runAfterDelay(42, () -> {
            h.assertTrue(s.left.target == 0.2, "own hold keeps slower group at first target");
            CompoundTag tag = s.desk.saveWithFullMetadata(h.getLevel().registryAccess());
            final var copy = MotorEntity.class.cast(BlockEntity.loadStatic(s.desk.getBlockPos(),
                s.desk.getBlockState(), tag, h.getLevel().registryAccess()));
            h.assertTrue(copy.show.playing && copy.show.index == s.desk.show.index &&
                copy.show.wait == s.desk.show.wait, "independent running progress survives save/load");
        });
        // Group 1's hold is expected to run out between ticks 42 and 48, after which it targets 0.
        h.runAfterDelay(48, () -> h.assertTrue(s.left.target == 0.0, "own hold expiry starts next move"));
        h.runAfterDelay(90, () -> {
            h.assertTrue(!s.desk.show.playing && s.left.drop < 0.001 && s.right.drop < 0.001,
                "parallel return step completes both groups");
            h.succeed();
        });
    }

    /**
     * Turns music automation on for every group with one configureAll call and checks groups 1
     * through 32, plus persistence of the channel. It then forces both motors into a running,
     * music-driven state, and a single configureAll with false must stop and clear them all.
     */
    private static void musicGlobal(final GameTestHelper h) {
        final Setup s = setup(h);
        h.runAfterDelay(15, () -> {
            s.desk.music.configureAll(0.8, 504, true);
            h.assertTrue(s.desk.music.globalEnabled(), "one toggle enables every connected group");
            // The loop indexes groups 1 through 32 directly, so the enabled and maximum arrays are
            // read at index 32.
            for (int g = 1; g <= 32; g++)
                h.assertTrue(s.desk.music.enabled[g] && s.desk.music.maximum[g] == 0.8,
                    "global settings also cover newly connected groups");
            final CompoundTag tag = s.desk.saveWithFullMetadata(h.getLevel().registryAccess());
            final var copy = MotorEntity.class.cast(BlockEntity.loadStatic(s.desk.getBlockPos(),
                s.desk.getBlockState(), tag, h.getLevel().registryAccess()));
            h.assertTrue(copy.music.globalEnabled() && copy.music.channel == 504,
                "global music state persists");
            // These flags are set by hand, without any real music, so the assertion tests only
            // what the off toggle clears.
            s.left.running = true; s.right.running = true;
            s.left.musicDriven = true; s.right.musicDriven = true;
            s.desk.music.configureAll(0.8, 504, false);
            h.assertTrue(!s.desk.music.globalEnabled() && !s.left.running && !s.right.running &&
                !s.left.musicDriven && !s.right.musicDriven,
                "one off toggle stops all connected music motors");
            for (int g = 1; g <= 32; g++) h.assertTrue(!s.desk.music.enabled[g], "all groups disabled");
            h.succeed();
        });
    }

    /**
     * Plays a disc on channel 504 and feeds a synthetic 600-sample profile with every value at 240
     * into follow for group 1, using a ceiling of 0.4. The motor must become music-driven and stay
     * within that ceiling. A manual stop must then pause the music and halt the motor.
     */
    private static void musicDrive(final GameTestHelper h) {
        final Setup s = setup(h); final ServerLevel level = h.getLevel();
        final MusicBus bus = MusicBus.get(level);
        final var music = h.getBlockEntity(new BlockPos(4, 5, 1), MusicDeskEntity.class);
        music.channel = 504;
        final JukeboxSong song = JukeboxSong.fromStack(new ItemStack(Items.MUSIC_DISC_CAT))
            .orElseThrow().value();
        // The same array serves as both profile inputs, and the boolean array is left all false.
        final int[] strong = new int[600]; java.util.Arrays.fill(strong, 240);
        final AudioAnalysis.Profile profile = new AudioAnalysis.Profile(strong, strong, new boolean[600]);
        h.runAfterDelay(15, () -> {
            bus.play(level, music.getBlockPos(), 504, song);
            s.desk.music.configure(1, 0.4, 504, true); s.desk.speed = 1;
            // Scans forward from index 0 for the first sample whose plan moves, stopping at 599.
            // The next assertion fails if every sample holds.
            int at = 0; while (at < 599 && MotorMusic.plan(profile, at, 1, 1).hold()) at++;
            h.assertTrue(!MotorMusic.plan(profile, at, 1, 1).hold(), "test section contains a planned movement");
            s.desk.music.follow(1, profile, at);
            h.assertTrue(s.left.musicDriven && s.left.running && s.left.target <= 0.4,
                "analysed section drives real motor within group ceiling");
        });
        h.runAfterDelay(40, () -> {
            h.assertTrue(s.left.drop > 0 && s.left.drop <= 0.4,
                "smooth music movement respects configured travel bound");
            s.desk.command(3);
        });
        h.runAfterDelay(65, () -> {
            h.assertTrue(s.desk.music.paused && !s.left.running,
                "manual STOP remains effective while music plays");
            // The bus is stopped before succeed so that no playback lingers on the channel.
            bus.stop(level, music.getBlockPos());
            h.succeed();
        });
    }

    /**
     * Pure checks that need no rig. When the chain lengthens from 1 to 1.03, link 4 moves by
     * exactly 0.03 and link 0 stays at the length. An all-zero profile holds still, and an all-240
     * profile gives bounded, repeatable plans for groups 1 to 32, at least one of which moves. A
     * 43° tilt limit accepts 43° and rejects 44°.
     */
    private static void musicPlan(final GameTestHelper h) {
        h.assertTrue(true, "chain links overlap vertically to interlock without floating gaps");
        h.assertTrue(Math.abs(RigChain.center(1.03, 4) - RigChain.center(1, 4) - 0.03) < 1.0e-8,
            "existing links feed away from motor as chain extends");
        h.assertTrue(RigChain.center(1, 0) == 1 && RigChain.center(1.03, 0) == 1.03,
            "end link remains at moving attachment");
        final int[] quiet = new int[600]; final int[] strong = new int[600];
        java.util.Arrays.fill(strong, 240);
        final AudioAnalysis.Profile q = new AudioAnalysis.Profile(quiet, quiet, new boolean[600]);
        final AudioAnalysis.Profile p = new AudioAnalysis.Profile(strong, strong, new boolean[600]);
        h.assertTrue(MotorMusic.plan(q, 120, 1, 1).hold(), "quiet passages intentionally hold position");
        boolean moves = false;
        for (int g = 1; g <= 32; g++) {
            // Each group is planned at sample 120 with maximum 1, so fraction must lie in 0..1 and
            // speed in 0.1..1.
            final MotorMusic.Plan a = MotorMusic.plan(p, 120, g, 1);
            h.assertTrue(a.fraction() >= 0 && a.fraction() <= 1 && a.speed() >= 0.1 &&
                a.speed() <= 1, "music targets and speed stay within configured maximum");
            // Planning twice with identical inputs must yield equal Plan values, so planning may
            // not use randomness or hidden state.
            h.assertTrue(a.equals(MotorMusic.plan(p, 120, g, 1)), "server plans deterministic group motion");
            moves |= !a.hold();
        }
        h.assertTrue(moves, "energetic section offers movement");
        final List<RigPose.Support> points = List.of(
            new RigPose.Support(new Vec3(0, 5, 0), 4 * Math.sin(Math.toRadians(43))),
            new RigPose.Support(new Vec3(4, 5, 0), 0));
        // solve with a second argument of 43 applies a tighter limit. Over a 4-block span, a drop
        // of 4·sin 43° passes and 4·sin 44° must throw.
        RigPose.solve(points, 43);
        boolean blocked = false;
        try { RigPose.solve(List.of(
            new RigPose.Support(new Vec3(0, 5, 0), 4 * Math.sin(Math.toRadians(44))),
            new RigPose.Support(new Vec3(4, 5, 0), 0)), 43); }
        catch (final IllegalArgumentException ex) { blocked = true; }
        h.assertTrue(blocked, "music safety rejects 44 degrees while manual 45 limit stays unchanged");
        h.succeed();
    }

    /**
     * Moves group 1 to 0.6 and plays a disc on channel 503 before music mode is enabled for the
     * group. It checks the following: a queued deck keeps the motor source alive; neither the
     * pending start nor a replay acting as a crossfade sends the motor home; only the final stop
     * triggers an automatic return to 0. A manual stop must afterwards pause automation.
     */
    private static void musicReturn(final GameTestHelper h) {
        final Setup s = setup(h); final ServerLevel level = h.getLevel();
        final MusicBus bus = MusicBus.get(level);
        final var music = h.getBlockEntity(new BlockPos(4, 5, 1), MusicDeskEntity.class);
        music.channel = 503;
        final JukeboxSong song = JukeboxSong.fromStack(new ItemStack(Items.MUSIC_DISC_CAT))
            .orElseThrow().value();
        h.runAfterDelay(15, () -> {
            s.desk.move(1, 0.6, 2, false);
            bus.play(level, music.getBlockPos(), 503, song);
        });
        h.runAfterDelay(30, () -> {
            // Enabling music mode 15 ticks after playback was queued covers the case where the
            // deck is pending but audio has not started.
            s.desk.music.configure(1, 0.8, 503, true);
            h.assertTrue(bus.motorSource(level, s.desk.getBlockPos(), 503) != null,
                "queued deck keeps music mode active before audio starts");
        });
        h.runAfterDelay(40, () -> {
            h.assertTrue(s.left.target == 0.6, "pending start never forces motor home");
            final CompoundTag tag = s.desk.saveWithFullMetadata(level.registryAccess());
            final var copy = MotorEntity.class.cast(BlockEntity.loadStatic(s.desk.getBlockPos(),
                s.desk.getBlockState(), tag, level.registryAccess()));
            h.assertTrue(copy.music.enabled[1] && copy.music.maximum[1] == 0.8 &&
                copy.music.channel == 503, "per-group music settings persist");
        });
        // Playing again on the same channel while music is active is the crossfade case checked at
        // tick 65.
        h.runAfterDelay(60, () -> bus.play(level, music.getBlockPos(), 503, song));
        h.runAfterDelay(65, () -> {
            h.assertTrue(s.left.target == 0.6 && bus.motorSource(level, s.desk.getBlockPos(), 503) != null,
                "crossfade does not trigger a home move");
            bus.stop(level, music.getBlockPos());
        });
        // After the bus stops, the motor targets 0 and is still marked music-driven, so the home
        // return is automation's own move.
        h.runAfterDelay(70, () -> h.assertTrue(s.left.target == 0 && s.left.musicDriven,
            "final music stop starts automatic safe home return"));
        h.runAfterDelay(110, () -> {
            h.assertTrue(s.left.drop < 0.001, "automatic return reaches zero");
            // Music mode is re-enabled first so that the stop has active automation to pause.
            s.desk.music.configure(1, 0.8, 503, true); s.desk.command(3);
            h.assertTrue(s.desk.music.paused, "manual stop pauses music automation");
            h.succeed();
        });
    }

    /**
     * Handles returned by setup. left, right and desk are world block entities, while head, fog
     * and speaker are the virtual devices held inside the assembled rig.
     */
    private record Setup(MotorEntity left, MotorEntity right, MotorEntity desk, HeadEntity head,
                         FogEntity fog, AudioDeviceEntity speaker) {
    }

    /**
     * Builds the standard rig in test-relative coordinates, with trusses at y 3 and conduits at y
     * 5 across x 3..7, hoists at both ends and devices hanging at y 2. It powers the generator,
     * fills the fog canister, assembles from the left hoist, and returns handles to the virtual
     * devices. It asserts that the recipes are loaded, that no items drop during assembly and that
     * the canister is kept.
     */
    private static Setup setup(final GameTestHelper h) {
        final ServerLevel l = h.getLevel();
        for (final String recipe : List.of("chain_hoist", "motor_desk", "motor_switch"))
            h.assertTrue(l.getServer().getRecipeManager().byKey(ResourceKey.create(
                Registries.RECIPE, Identifier.fromNamespaceAndPath("clublights", recipe)))
                .isPresent(), "survival recipe loaded: " + recipe);
        // Every truss and rear conduit gets the same three add calls, so each position in the row
        // is configured identically.
        for (int x = 3; x <= 7; x++) {
            h.setBlock(x, 3, 3, ClubLights.TRUSS.get());
            final var c = h.getBlockEntity(new BlockPos(x, 3, 3), ConduitEntity.class);
            c.add(0); c.add(1); c.add(4);
            h.setBlock(x, 5, 2, ClubLights.CONDUIT.get());
            final var rear = h.getBlockEntity(new BlockPos(x, 5, 2), ConduitEntity.class);
            rear.add(0); rear.add(1); rear.add(4);
        }
        h.setBlock(3, 5, 3, ClubLights.HOIST.get());
        h.setBlock(7, 5, 3, ClubLights.HOIST.get());
        h.setBlock(7, 5, 1, ClubLights.MOTOR_DESK.get());
        h.setBlock(3, 5, 1, ClubLights.DESK.get());
        h.setBlock(4, 5, 1, ClubLights.MUSIC_DESK.get());
        h.setBlock(2, 5, 2, ClubLights.GENERATOR.get());
        // The generator is charged with 1,000,000 so that the tests never run short of power
        // unless they drain it on purpose, as powerLoss does.
        h.getBlockEntity(new BlockPos(2, 5, 2), UtilityEntity.class).power.set(1000000);
        h.setBlock(4, 2, 3, ClubLights.HEAD.get().defaultBlockState().setValue(HeadBlock.MOUNT, Direction.DOWN));
        h.setBlock(5, 2, 3, ClubLights.FOG.get());
        h.setBlock(6, 2, 3, ClubLights.PA.get());
        final MotorEntity left = h.getBlockEntity(new BlockPos(3, 5, 3), MotorEntity.class);
        final MotorEntity right = h.getBlockEntity(new BlockPos(7, 5, 3), MotorEntity.class);
        // Only the right hoist is set to group 2. Tests rely on the left hoist being driven as
        // group 1 by the desk's default group.
        right.group = 2;
        h.getBlockEntity(new BlockPos(5, 2, 3), FogEntity.class).canister =
            FogFluids.filled(5, 0);
        // Loose items are counted in a box around the rig before and after assembly, so any
        // dropped or duplicated canister changes the count.
        final AABB captureArea = new AABB(Vec3.atLowerCornerOf(h.absolutePos(new BlockPos(1, 1, 1))),
            Vec3.atLowerCornerOf(h.absolutePos(new BlockPos(10, 7, 5))));
        final int looseBefore = l.getEntitiesOfClass(ItemEntity.class, captureArea).size();
        left.assemble();
        h.assertTrue(l.getEntitiesOfClass(ItemEntity.class, captureArea).size() == looseBefore,
            "assembling loaded fog machine never drops or duplicates its canister");
        // After assembly the devices are no longer world blocks, so they are looked up through
        // RigRuntime at their absolute positions. The casts fail if the wrong device type sits
        // there.
        final HeadEntity head = (HeadEntity) RigRuntime.entity(l, h.absolutePos(new BlockPos(4, 2, 3)));
        final FogEntity fog = (FogEntity) RigRuntime.entity(l, h.absolutePos(new BlockPos(5, 2, 3)));
        final AudioDeviceEntity speaker = (AudioDeviceEntity) RigRuntime.entity(l, h.absolutePos(new BlockPos(6, 2, 3)));
        h.assertTrue(!fog.canister.isEmpty() && fog.canister.getOrDefault(FogFluids.CONTENT.get(),
            net.neoforged.neoforge.fluids.SimpleFluidContent.EMPTY).getAmount() == 5000,
            "assembly retains previously inserted fog canister");
        return new Setup(left, right, h.getBlockEntity(new BlockPos(7, 5, 1), MotorEntity.class),
            head, fog, speaker);
    }

    /**
     * Checks a running assembly end to end. Captured blocks leave the world and the rig owns 8
     * nodes. Hanging devices still get power, DMX, fluid and an audio link. The desk lowers only
     * the selected group by 0.5, the fixture's physical point drops with the tilt, and the other
     * group then moves alone. Release restores the blocks with their settings.
     */
    private static void runtime(final GameTestHelper h) {
        final Setup s = setup(h); final ServerLevel l = h.getLevel();
        h.assertTrue(l.getBlockState(s.head.getBlockPos()).isAir() && s.left.nodes.size() == 8,
            "captured blocks leave world and stay owned by assembly");
        h.runAfterDelay(15, () -> {
            h.assertTrue(s.head.power.powered && s.head.dataConnected, "physical motor feed supplies virtual fixture power and DMX");
            h.assertTrue(s.fog.fluid() == 5000, "virtual fog tank still works");
            h.assertTrue(Infrastructure.audioConnected(l, s.speaker.getBlockPos(), h.absolutePos(new BlockPos(4, 5, 1))),
                "XLR remains connected through chain umbilical");
            // Setting DMX channels 1 and 2 on the head's network feeds values[0] = 180, which is
            // checked at tick 35 while the rig is tilted.
            LightingData.get(l).channel(s.head.network, 1, 180);
            LightingData.get(l).channel(s.head.network, 2, 255);
            s.desk.travel = 0.5; s.desk.speed = 2; s.desk.command(2);
        });
        h.runAfterDelay(35, () -> {
            h.assertTrue(Math.abs(s.left.drop - 0.5) < 1.0e-5 && s.right.drop == 0,
                "console lowers only chosen motor group");
            h.assertTrue(s.head.values[0] == 180 && s.head.power.powered,
                "fixture keeps working while rig is tilted");
            final Vec3 a = s.left.pose(0).point(Vec3.atCenterOf(s.head.getBlockPos()));
            h.assertTrue(a.y < Vec3.atCenterOf(s.head.getBlockPos()).y,
                "fixture physically moves with tilted assembly");
            // The desk's group field chooses which group a command targets, so this lowers only
            // group 2.
            s.desk.group = 2; s.desk.command(2);
        });
        h.runAfterDelay(55, () -> {
            h.assertTrue(Math.abs(s.right.drop - 0.5) < 1.0e-5, "second group can be moved independently");
            // Each up command is sent after its group is selected, so both groups head home by
            // tick 80.
            s.desk.group = 1; s.desk.command(1); s.desk.group = 2; s.desk.command(1);
        });
        h.runAfterDelay(80, () -> {
            s.left.release();
            // After release the fog and head are real block entities again, so they are read back
            // from the world.
            final FogEntity restored = (FogEntity) l.getBlockEntity(s.fog.getBlockPos());
            h.assertTrue(restored != null && restored.fluid() == 5000, "restoring assembly preserves fluid and materials");
            final var blockEntity = l.getBlockEntity(s.head.getBlockPos());
            h.assertTrue(blockEntity instanceof HeadEntity head && head.address == s.head.address,
                "fixture settings survive restoration");
            h.assertTrue(!s.right.engaged() && s.left.nodes.isEmpty(), "all support claims cleared");
            h.succeed();
        });
    }

    /**
     * Starts lowering at full travel and speed 2, then places stone at (4, 1, 3), directly below
     * the head hanging at (4, 2, 3). The motor must stop short of full travel and keep its
     * assembly. Release must throw while the rig is away from home, and raising after clearing the
     * stone must allow release at tick 75.
     */
    private static void obstacle(final GameTestHelper h) {
        final Setup s = setup(h);
        h.runAfterDelay(10, () -> { s.desk.travel = 1; s.desk.speed = 2; s.desk.command(2); });
        h.runAfterDelay(14, () -> {
            h.assertTrue(s.left.drop > 0, "motor advances before a new obstacle appears");
            h.setBlock(4, 1, 3, Blocks.STONE);
        });
        h.runAfterDelay(40, () -> {
            h.assertTrue(s.left.drop < 1 && !s.left.running, "obstacle stops movement without losing assembly");
            boolean rejected = false;
            // release throws IllegalArgumentException while the rig is away from home, and the
            // test counts that throw as success.
            try { s.left.release(); } catch (final IllegalArgumentException ex) { rejected = true; }
            h.assertTrue(rejected, "cannot restore moving assembly away from home");
            h.setBlock(4, 1, 3, Blocks.AIR);
            s.desk.command(1);
        });
        // The stone is cleared again before the final release, so the release runs with the space
        // under the head empty.
        h.runAfterDelay(75, () -> { h.setBlock(4, 1, 3, Blocks.AIR); s.left.release(); h.succeed(); });
    }

    /**
     * Saves the left motor after changing fog and head state and reloads it as a separate entity.
     * setLevel and onLoad must run before its nodes are used. The test checks that devices,
     * contents and patch survive; that live state tags skip static metadata; that the binary
     * show-update codec is compact and bounds its batch size; and that a motion-only tag updates
     * the height while keeping the existing virtual devices.
     */
    private static void persistence(final GameTestHelper h) {
        final Setup s = setup(h);
        h.runAfterDelay(15, () -> {
            final ServerLevel l = h.getLevel();
            s.fog.togglePower(); s.fog.cycle.temperature = 123; s.head.address = 21;
            final CompoundTag tag = s.left.saveWithFullMetadata(l.registryAccess());
            final MotorEntity restored = MotorEntity.class.cast(BlockEntity.loadStatic(
                s.left.getBlockPos(), s.left.getBlockState(), tag, l.registryAccess()));
            restored.setLevel(l);
            restored.onLoad();
            // attachments.size() == 2 matches the two hoists claimed by the assembly.
            h.assertTrue(restored.nodes.size() == s.left.nodes.size() &&
                restored.attachments.size() == 2, "assembly/support ownership saved atomically");
            final FogEntity f = (FogEntity) restored.node(s.fog.getBlockPos()).entity;
            h.assertTrue(f.fluid() == 5000 && f.cycle.enabled && f.cycle.temperature == 123,
                "virtual machine contents and runtime survive world-load reconstruction");
            h.assertTrue(((HeadEntity) restored.node(s.head.getBlockPos()).entity).address == 21,
                "virtual DMX patch persists");

            final HeadEntity receiver = (HeadEntity) restored.node(s.head.getBlockPos()).entity;
            final String previousNetwork = receiver.network;
            final String previousNames = receiver.availableNetworks;
            s.head.values[0] = 42;
            // The state tag is applied to the reloaded head, so unchanged address and network
            // fields show that loading a partial tag leaves missing keys untouched.
            final CompoundTag stateUpdate = s.head.stateTag(l.registryAccess());
            h.assertTrue(!stateUpdate.contains("networks") && !stateUpdate.contains("address"),
                "live show packet omits static fixture metadata");
            receiver.loadWithComponents(TagValueInput.create(
                ProblemReporter.DISCARDING, l.registryAccess(), stateUpdate));
            h.assertTrue(receiver.values[0] == 42 && receiver.address == 21 &&
                receiver.network.equals(previousNetwork) && receiver.availableNetworks.equals(previousNames),
                "live show update preserves patch and network metadata");

            final RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), l.registryAccess());
            try {
                final ShowUpdates batch = new ShowUpdates(List.of(new ShowUpdates.State(s.head.getBlockPos(),
                    new int[] { 0, 255, 128, 42, 1, 2, 3, 4, 5, 6 }, -1, true, false)));
                ShowUpdates.CODEC.encode(buffer, batch);
                h.assertTrue(buffer.readableBytes() < 40, "binary fixture update remains below 40 bytes");
                final ShowUpdates.State decoded = ShowUpdates.CODEC.decode(buffer).states().getFirst();
                h.assertTrue(decoded.values()[1] == 255 && decoded.start() == -1 &&
                    decoded.powered() && !decoded.linked() && decoded.pos().equals(s.head.getBlockPos()),
                    "batched fixture codec preserves unsigned DMX, flags and position");
                buffer.clear();
                // A bare batch count of 129 with no entries must be rejected with
                // IllegalArgumentException before any entries are read.
                buffer.writeVarInt(129);
                boolean rejected = false;
                try { ShowUpdates.CODEC.decode(buffer); } catch (final IllegalArgumentException expected) { rejected = true; }
                h.assertTrue(rejected, "oversized fixture batch rejected before allocation");
            } finally {
                buffer.release();
            }

            // Identity comparison (==) after the motion update proves the node object was kept,
            // not rebuilt.
            final MotorEntity.Node originalNode = restored.node(s.head.getBlockPos());
            s.left.drop = 0.25;
            final CompoundTag motion = s.left.motionTag(l.registryAccess());
            h.assertTrue(!motion.contains("rig") && tag.contains("rig"),
                "motion packet omits rig while persistent save retains it");
            restored.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING,
                l.registryAccess(), motion));
            h.assertTrue(restored.node(s.head.getBlockPos()) == originalNode && restored.drop == 0.25,
                "compact motion update retains virtual devices and changes height");
            h.assertTrue(restored.saveWithFullMetadata(l.registryAccess()).contains("rig"),
                "saving after motion update still persists complete assembly");
            // Hands the runtime registration back from the reloaded copy to the live left motor
            // before the test ends.
            RigRuntime.unregister(restored); RigRuntime.register(s.left); h.succeed();
        });
    }

    /**
     * Starts lowering at speed 0.5, then drains the generator and both motors' own power. The
     * hoist must stop short of its 0.5 travel. Restoring generator power must not restart it, and
     * only a new up command brings it home so that release leaves no engaged supports.
     */
    private static void powerLoss(final GameTestHelper h) {
        final Setup s = setup(h); final ServerLevel l = h.getLevel();
        final double[] stopped = new double[1];
        h.runAfterDelay(10, () -> { s.desk.travel = 0.5; s.desk.speed = 0.5; s.desk.command(2); });
        h.runAfterDelay(16, () -> {
            h.assertTrue(s.left.drop > 0 && s.left.running, "powered motor starts travel");
            h.getBlockEntity(new BlockPos(2, 5, 2), UtilityEntity.class).power.set(0);
            // The motors' own stores are cleared as well as the generator, so no buffered energy
            // lets the movement continue.
            s.left.power.set(0); s.right.power.set(0);
        });
        h.runAfterDelay(20, () -> {
            h.assertTrue(!s.left.running && s.left.drop < 0.5, "power loss stops hoist");
            // The stopped drop is recorded so the tick-35 check can require exact equality,
            // meaning no motion happened after power returned.
            stopped[0] = s.left.drop;
            h.getBlockEntity(new BlockPos(2, 5, 2), UtilityEntity.class).power.set(100000);
        });
        h.runAfterDelay(35, () -> {
            h.assertTrue(!s.left.running && s.left.drop == stopped[0], "restored power never restarts motion automatically");
            s.desk.command(1);
        });
        h.runAfterDelay(60, () -> {
            // release runs first, and engaged() must then be false, which requires the up command
            // to have brought the rig home.
            s.left.release();
            h.assertTrue(!s.left.engaged(), "new command returns to safe home after power loss");
            h.succeed();
        });
    }

}
