/*
 * Registers seven game tests that drive the mod's video, cable, audio-bus and media code on a live
 * server level. They are registered only when the JVM system property
 * clublights.infrastructureTests is true. register wraps each static method in a
 * FunctionGameTestInstance through test. Most tests place blocks into the shared
 * infrastructure_large structure through put, while media and mp4 work on files in a temporary
 * directory that clean deletes afterwards. timeline is the only test spread over several ticks: it
 * schedules checks with runAfterDelay and, between them, backdates entity timestamps so boot and
 * test phases end without waiting real time.
 */
package de.dallelia.clublights;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

/// Synthetic infrastructure tests.  All operations use the real block/entity APIs; no Minecraft UI is required.
public final class VideoTests {
    public static void register(RegisterGameTestsEvent e) {
        // Boolean.getBoolean reads a system property rather than parsing a string, so without
        // -Dclublights.infrastructureTests=true nothing at all is registered.
        if (!Boolean.getBoolean("clublights.infrastructureTests")) return;
        test(e, "video_wall", VideoTests::wall);
        test(e, "audio_snapshot_coalescing", VideoTests::snapshots);
        test(e, "video_cables", VideoTests::cables);
        test(e, "video_control", VideoTests::control);
        test(e, "video_timeline", VideoTests::timeline);
        test(e, "video_media", VideoTests::media);
        test(e, "video_mp4", VideoTests::mp4);
    }

    /**
     * Registers an environment and a test under the same clublights id, giving the environment no
     * definitions. The anonymous FunctionGameTestInstance overrides run, so the test body is the
     * given consumer rather than a registered test function.
     */
    private static void test(RegisterGameTestsEvent e, String n, Consumer<GameTestHelper> run) {
        Identifier id = Identifier.fromNamespaceAndPath("clublights", n);
        Holder<TestEnvironmentDefinition<?>> env = e.registerEnvironment(id, new TestEnvironmentDefinition[0]);
        e.registerTest(id, new FunctionGameTestInstance(
                ResourceKey.create(Registries.TEST_FUNCTION, id),
                new TestData<>(env, Identifier.fromNamespaceAndPath("clublights", "infrastructure_large"), 150, 0, true)) {
            @Override public void run(GameTestHelper h) {
                run.accept(h);
            }
        });
    }

    /**
     * Places a panel (kind 0), a receiver (kind 1) or a desk (any other kind) facing f, then
     * returns its block entity cast to VideoEntity.
     */
    private static VideoEntity put(ServerLevel l, BlockPos p, int kind, Direction f) {
        l.setBlock(p, (kind == 0 ? VideoContent.PANEL : kind == 1 ? VideoContent.RECEIVER : VideoContent.DESK)
                .get().defaultBlockState().setValue(VideoBlock.FACING, f), 3);
        return (VideoEntity)l.getBlockEntity(p);
    }

    /**
     * Checks that MusicBus.removeSpeakers never raises the snapshot counter synchronously. This
     * holds both for a position with no speaker (100 calls) and after speaker has registered one,
     * because removals are expected to be queued and merged for later.
     */
    private static void snapshots(GameTestHelper h) {
        ServerLevel l = h.getLevel();
        MusicBus b = MusicBus.get(l);
        BlockPos p = h.absolutePos(new BlockPos(4, 2, 4));
        BlockState state = ClubLights.PA.get().defaultBlockState();
        // All three checks compare against this single baseline, so any broadcast at any point in
        // the test fails it.
        long before = b.snapshotsSent();
        for (int i = 0; i < 100; i++) b.removeSpeakers(l, p, state, 1);
        h.assertTrue(b.snapshotsSent() == before, "absent/unpowered speakers do not broadcast per player per tick");
        b.speaker(l, p, 1);
        b.removeSpeakers(l, p, state, 1);
        h.assertTrue(b.snapshotsSent() == before, "actual speaker removal schedules rather than immediately broadcasts");
        b.speaker(l, p, 1);
        b.removeSpeakers(l, p, state, 1);
        h.assertTrue(b.snapshotsSent() == before, "multiple real removals in one tick coalesce");
        h.succeed();
    }

    private static void wall(GameTestHelper h) {
        ServerLevel l = h.getLevel();
        BlockPos base = h.absolutePos(new BlockPos(20, 3, 20));
        // Repeats the build-and-break sequence for all four horizontal facings. The receiver sits
        // one block behind base, and a 3×2 grid extends toward the facing's counter-clockwise side
        // and upward.
        for (Direction f : Direction.Plane.HORIZONTAL) {
            Direction right = f.getCounterClockWise();
            BlockPos receiver = base.relative(f.getOpposite());
            put(l, receiver, 1, f);
            for (int y = 0; y < 2; y++)
                for (int x = 0; x < 3; x++) put(l, base.relative(right, x).above(y), 0, f);
            VideoWall.Wall w = VideoWall.detect(l, receiver);
            h.assertTrue(w.valid() && w.width() == 3 && w.height() == 2 && w.panels().size() == 6,
                    "six coplanar panels form one rectangular wall in every orientation");
            // Removing the middle top panel leaves 5 panels inside a 3×2 bounding box, so detect's
            // w*h check (6 ≠ 5) rejects the wall.
            BlockPos missing = base.relative(right).above();
            l.setBlock(missing, Blocks.AIR.defaultBlockState(), 3);
            h.assertTrue(!VideoWall.detect(l, receiver).valid(), "hole in wall rejected");
            put(l, missing, 0, f);
            // A second receiver behind the right-hand column touches the same panels, so detect
            // finds two receivers.
            BlockPos second = base.relative(right, 2).relative(f.getOpposite());
            put(l, second, 1, f);
            h.assertTrue(VideoWall.detect(l, receiver).error().equals("video.receiver_conflict"),
                    "two receivers cannot claim the same screen");
            l.setBlock(second, Blocks.AIR.defaultBlockState(), 3);
            // Clearing every block keeps the next orientation, which reuses base, from seeing
            // leftover panels or receivers.
            for (BlockPos p : w.panels()) l.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
            l.setBlock(receiver, Blocks.AIR.defaultBlockState(), 3);
        }
        h.succeed();
    }

    /**
     * Lays a desk, one conduit and a receiver in a row. It then checks lane separation, a
     * directional cut, and loading a save written with only five lanes.
     */
    private static void cables(GameTestHelper h) {
        ServerLevel l = h.getLevel();
        BlockPos a = h.absolutePos(new BlockPos(3, 2, 3)), b = a.east(2);
        put(l, a, 2, Direction.NORTH);
        put(l, b, 1, Direction.NORTH);
        l.setBlock(a.east(), ClubLights.CONDUIT.get().defaultBlockState(), 3);
        ConduitEntity c = (ConduitEntity)l.getBlockEntity(a.east());
        // Only bit 5 is set, the lane the assertions call HDMI; lane 1 stays empty, so a search on
        // lane 1 must not reach b.
        c.mask = 1 << 5;
        c.sync();
        h.assertTrue(Infrastructure.devices(l, a, 5).contains(b) && !Infrastructure.devices(l, a, 1).contains(b),
                "HDMI reaches receiver without bridging DMX");
        c.cut(5, Direction.EAST);
        h.assertTrue(!Infrastructure.devices(l, a, 5).contains(b), "HDMI directional cut isolates receiver");
        // The saved tag is rewritten into the older layout: cables 0x1F sets lanes 0–4, and cuts
        // has five entries, one per lane.
        CompoundTag tag = c.saveWithFullMetadata(l.registryAccess());
        tag.putInt("cables", 0x1F);
        tag.putIntArray("cuts", new int[]{1, 2, 4, 8, 16});
        ConduitEntity old = (ConduitEntity)BlockEntity.loadStatic(c.getBlockPos(), c.getBlockState(), tag, l.registryAccess());
        // Loading must pad cuts to six entries with lane 5 at 0, and must keep mask at 0x1F.
        h.assertTrue(old.cuts.length == 6 && old.cuts[4] == 16 && old.cuts[5] == 0 && old.mask == 0x1F,
                "existing five-lane saves retain cables and cuts with empty HDMI lane");
        // Adding lane 5 to 0x1F gives 0x3F, which is all six bits.
        old.add(5);
        h.assertTrue(old.has(5) && old.mask == 0x3F, "new HDMI coexists with all legacy circuits");
        h.succeed();
    }

    private static void control(GameTestHelper h) {
        ServerLevel l = h.getLevel();
        BlockPos p = h.absolutePos(new BlockPos(3, 2, 3));
        VideoEntity v = put(l, p, 2, Direction.NORTH);
        // Action 0 applies a JSON Config; the values 20, 27, 2, 62 and 1 must reappear as first,
        // last, music, brightness and fit after the save/load round trip below.
        v.control(0, "", MediaLibrary.JSON.toJson(new VideoEntity.Config(20, 27, 2, 62, 1, false, true, false)), 0);
        // Each action from 2 to 8 must throw IllegalArgumentException; any call that returns
        // normally fails with that action number.
        for (int action = 2; action <= 8; action++) {
            boolean rejected = false;
            try { v.control(action, "", "", 0); }
            catch (IllegalArgumentException ignored) { rejected = true; }
            h.assertTrue(rejected, "manual media control unavailable in 1.0: " + action);
        }
        // The round-trip check expects visualStyle 2 after this call. spectrum[4] is set directly
        // to prove the array is saved too.
        v.control(9, "", "", 2);
        v.spectrum[4] = 210;
        CompoundTag tag = v.saveWithFullMetadata(l.registryAccess());
        VideoEntity loaded = (VideoEntity)BlockEntity.loadStatic(p, v.getBlockState(), tag, l.registryAccess());
        h.assertTrue(loaded.visualStyle == 2 && loaded.spectrum[4] == 210 && loaded.first == 20
                && loaded.last == 27 && loaded.music == 2 && loaded.brightness == 62 && loaded.fit == 1
                && loaded.dj && loaded.visual && loaded.loop && !loaded.playing,
                "visualization settings survive save while legacy manual playback stays disabled");
        boolean rejected = false;
        // This Config must be rejected as a whole; the check reads first, which would become 0 if
        // any field had been applied.
        try { v.control(0, "", MediaLibrary.JSON.toJson(new VideoEntity.Config(0, 513, 1, 101, 3, true, false, true)), 0); }
        catch (IllegalArgumentException ignored) { rejected = true; }
        h.assertTrue(rejected && v.first == 20, "invalid channel configuration changes nothing");
        ServerPlayer player = h.makeMockServerPlayerInLevel();
        player.setPos(Vec3.atCenterOf(p));
        h.assertTrue(VideoServer.at(player, p) == v, "nearby player may operate video desk");
        // Twenty blocks east puts the player out of VideoServer.at's reach, so the same desk must
        // now resolve to null.
        player.setPos(Vec3.atCenterOf(p).add(20, 0, 0));
        h.assertTrue(VideoServer.at(player, p) == null, "remote control packet rejected");
        h.succeed();
    }

    /**
     * Builds a receiver with a two-panel wall north of it, a desk four blocks east, and three
     * lane-5 conduits between them. Checks then run every six ticks on the receiver's view through
     * boot, desk startup, image test, a held image, a black screen and a source conflict.
     */
    private static void timeline(GameTestHelper h) {
        ServerLevel l = h.getLevel();
        BlockPos p = h.absolutePos(new BlockPos(5, 2, 5));
        VideoEntity r = put(l, p, 1, Direction.NORTH);
        put(l, p.north(), 0, Direction.NORTH);
        put(l, p.north().west(), 0, Direction.NORTH);
        VideoEntity desk = put(l, p.east(4), 2, Direction.NORTH);
        for (int i = 1; i < 4; i++) {
            l.setBlock(p.east(i), ClubLights.CONDUIT.get().defaultBlockState(), 3);
            ConduitEntity c = (ConduitEntity)l.getBlockEntity(p.east(i));
            c.mask = 1 << 5;
            c.sync();
        }
        // Both devices get power and are switched on, then ticked once by hand, so booting has
        // begun before the first scheduled check.
        r.power.set(40000);
        desk.power.set(40000);
        r.toggle();
        desk.toggle();
        VideoEntity.tick(l, p, r.getBlockState(), r);
        VideoEntity.tick(l, desk.getBlockPos(), desk.getBlockState(), desk);
        h.runAfterDelay(6, () -> {
            // bootTicks 200 is 10 seconds at 20 ticks per second, and the desk's 300–400 range is
            // 15–20 seconds.
            h.assertTrue(r.bootTicks == 200
                            && desk.bootTicks >= 300
                            && desk.bootTicks <= 400
                            && r.view == 1,
                    "wall boots for 10 seconds and desk chooses 15\u201320 seconds");
            h.assertTrue(((VideoEntity)l.getBlockEntity(p.north())).receiver.equals(p),
                    "panels assigned once to physical receiver");
            // Backdating by 201 ticks puts the receiver one tick past its 200-tick boot, so the
            // next check sees it ready without waiting.
            r.bootStart = l.getGameTime() - 201L;
        });
        h.runAfterDelay(12, () -> {
            h.assertTrue(r.view == 3 && r.stageStart == desk.bootStart
                            && r.stageDuration == desk.bootTicks,
                    "ready wall mirrors desk startup using authoritative timestamp: view=" + r.view
                            + " status=" + r.status + " stage=" + r.stageStart + " desk=" + desk.bootStart
                            + " duration=" + r.stageDuration + "/" + desk.bootTicks);
            // 500 ticks exceeds the desk's longest boot of 400, which ends its startup. Setting
            // testStart to now begins the image test, which the receiver must mirror as view 4.
            desk.bootStart = l.getGameTime() - 500L;
            desk.testStart = l.getGameTime();
        });
        h.runAfterDelay(18, () -> {
            h.assertTrue(r.view == 4 && r.stageStart == desk.testStart,
                    "desk startup automatically runs ten-second image test");
            // Setting testStart to -1 clears the image test, and held 3 must then be copied
            // through to the receiver.
            desk.testStart = -1;
            desk.held = 3;
        });
        h.runAfterDelay(24, () -> {
            h.assertTrue(r.view == 4 && r.held == 3, "individual image may be held");
            // With no held image and visual off, the receiver is expected to show view 0 with an
            // empty clip.
            desk.held = -1;
            desk.visual = false;
        });
        h.runAfterDelay(30, () -> {
            h.assertTrue(r.view == 0 && r.clip.isEmpty(),
                    "no active DJ signal leaves screen black");
            // The second desk sits south of the middle conduit, so it joins the same cable run.
            // Its channel range 1..1 makes it a second source that the receiver must report as a
            // conflict.
            VideoEntity second = put(l, p.east(2).south(), 2, Direction.NORTH);
            second.first = 1;
            second.last = 1;
            Infrastructure.invalidate();
        });
        h.runAfterDelay(36, () -> {
            h.assertTrue(r.status.equals("video.source_conflict"),
                    "overlapping physical sources report conflict instead of flickering");
            h.succeed();
        });
    }

    private static void media(GameTestHelper h) {
        Path tmp = null;
        try {
            tmp = Files.createTempDirectory("clublights-video-test-");
            Path png = tmp.resolve("source.png");
            // The left half (x < 32) is red and the right half blue, so the first and last pixels
            // of row 0 differ in colour.
            BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 32; y++)
                for (int x = 0; x < 64; x++) image.setRGB(x, y, x < 32 ? 0xFFFF0000 : 0xFF0000FF);
            ImageIO.write(image, "png", png.toFile());
            VideoProbe.Info info = VideoProbe.inspect(png, "png");
            h.assertTrue(info.width() == 64 && info.height() == 32,
                    "image probe reads dimensions without Minecraft client");
            try (VideoDecode decode = new VideoDecode(png, "png")) {
                VideoDecode.Frame frame = decode.frame(0);
                // argb is row-major with width 64, so index 63 is the last pixel of row 0.
                h.assertTrue(frame.argb()[0] == 0xFFFF0000 && frame.argb()[63] == 0xFF0000FF,
                        "decoder preserves red/blue channels");
            }
            Path gif = tmp.resolve("source.gif");
            ImageIO.write(image, "gif", gif.toFile());
            try (VideoDecode decode = new VideoDecode(gif, "gif")) {
                // The GIF has a single frame; asking for time 5 checks that a later time maps back
                // into it.
                h.assertTrue(decode.frame(5).width() == 64, "GIF decodes and loops without audio");
            }
            VideoFiles store = new VideoFiles(tmp.resolve("library"));
            String id = Mp3Info.hash(png);
            long size = Files.size(png);
            // The full source path given here must not be stored; only its file name is expected
            // as the title.
            VideoFiles.Entry entry = store.install(png, id, "C:/private/folder/Synthetic.png", size);
            h.assertTrue(entry.title().equals("Synthetic.png") && Files.isRegularFile(store.file(id)),
                    "verified import stores only display title and content hash");
            VideoFiles reload = new VideoFiles(store.root());
            h.assertTrue(reload.find(id) != null && reload.list().size() == 1,
                    "video library persists across restart");
            boolean rejected = false;
            // A media id containing .. must throw rather than resolve to a path outside the
            // library root.
            try { store.file("../outside"); }
            catch (IllegalArgumentException ignored) { rejected = true; }
            h.assertTrue(rejected, "path traversal is not a valid media id");
            Path bad = tmp.resolve("bad.png");
            Files.writeString(bad, "not a picture");
            rejected = false;
            try {
                // A text file under a .png name must make install throw, and the library must
                // still list only the first entry.
                store.install(bad, Mp3Info.hash(bad), "bad.png", Files.size(bad));
            } catch (Exception ignored) { rejected = true; }
            h.assertTrue(rejected && store.list().size() == 1,
                    "invalid import preserves previous library");
            h.succeed();
        } catch (Exception e) {
            h.fail("Synthetic video/image regression: " + e);
        } finally {
            clean(tmp);
        }
    }

    private static void mp4(GameTestHelper h) {
        Path tmp = null;
        try {
            tmp = Files.createTempDirectory("clublights-h264-test-");
            Path file = tmp.resolve("synthetic.mp4");
            // 20 frames at 10 fps make a 2-second clip, which the probe check below expects within
            // 0.05 s.
            SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file.toFile(), 10);
            for (int n = 0; n < 20; n++) {
                Picture pic = Picture.create(64, 32, ColorSpace.RGB);
                byte[] data = pic.getPlaneData(0);
                // Each RGB pixel takes three bytes. The first ten frames write 100 into the first
                // channel and -128 into the third, and the last ten do the reverse, so the clip
                // switches colour at 1 second.
                for (int i = 0; i < data.length; i += 3) {
                    data[i] = (byte)(n < 10 ? 100 : -128);
                    data[i + 1] = (byte)-128;
                    data[i + 2] = (byte)(n < 10 ? -128 : 100);
                }
                encoder.encodeNativeFrame(pic);
            }
            encoder.finish();
            VideoProbe.Info info = VideoProbe.inspect(file, "mp4");
            h.assertTrue(info.width() == 64 && info.height() == 32
                            && Math.abs(info.seconds() - 2L) < .05D,
                    "real H.264 fixture metadata");
            try (VideoDecode decode = new VideoDecode(file, "mp4")) {
                h.assertTrue(Math.abs(decode.frameRate() - 10D) < .01D,
                        "playback cadence follows source frame rate");
                // At 10 fps, 0.2 s and 0.3 s fall in frames 2 and 3 of the first colour, and 1.6 s
                // falls in frame 16 of the second. Asking for 0.3 after 1.6 forces a backward
                // seek.
                VideoDecode.Frame early = decode.frame(.2D);
                VideoDecode.Frame late = decode.frame(1.6D);
                VideoDecode.Frame back = decode.frame(.3D);
                // Index 100 is row 1, column 36; bits 16–23 hold red and bits 0–7 hold blue.
                int red0 = early.argb()[100] >>> 16 & 255;
                int blue0 = early.argb()[100] & 255;
                int red1 = late.argb()[100] >>> 16 & 255;
                int blue1 = late.argb()[100] & 255;
                int red2 = back.argb()[100] >>> 16 & 255;
                int blue2 = back.argb()[100] & 255;
                // An 80-level margin leaves room for lossy H.264 colour error while still telling
                // the two colours apart.
                h.assertTrue(red0 > blue0 + 80 && red1 < blue1 - 80 && red2 > blue2 + 80,
                        "MP4 decode, forward seek and backward seek preserve timeline and colors");
            }
            h.succeed();
        } catch (Exception e) {
            h.fail("H.264 fixture regression: " + e);
        } finally {
            clean(tmp);
        }
    }

    /**
     * Deletes the temp tree deepest first: reverse sorting puts a/b/c before a/b and a, so each
     * directory is already empty when it is deleted. A null path (creation failed) and any
     * deletion error are ignored.
     */
    private static void clean(Path tmp) {
        if (tmp == null) return;
        try (Stream<Path> paths = Files.walk(tmp)) {
            for (Path p : paths.sorted(Comparator.reverseOrder()).toList()) Files.deleteIfExists(p);
        } catch (Exception ignored) {
        }
    }
}
