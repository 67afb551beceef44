package de.dallelia.clublights.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import de.dallelia.clublights.AudioBlock;
import de.dallelia.clublights.CableCover;
import de.dallelia.clublights.ConduitEntity;
import de.dallelia.clublights.DeskBlock;
import de.dallelia.clublights.FloorEntity;
import de.dallelia.clublights.FluidPlantBlock;
import de.dallelia.clublights.Infrastructure;
import de.dallelia.clublights.MotorEntity;
import de.dallelia.clublights.MusicDeskBlock;
import de.dallelia.clublights.RigRuntime;
import de.dallelia.clublights.TrussBlock;
import de.dallelia.clublights.UtilityEntity;

import java.util.Arrays;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

/**
 * Draws cable bundles and trusses: one tube per lane, running from the lane's node toward every
 * face where that lane is open and connected, and a closed case on faces where the device beyond
 * needs one (CableCover). Trusses also get their frame.
 */
public final class ConduitRenderer implements BlockEntityRenderer<ConduitEntity, ConduitRenderer.State> {
    /** One plain texture for all custom geometry here and in the other renderers; colour comes from the vertices. */
    public static final Identifier TEX = Identifier.fromNamespaceAndPath("clublights", "textures/block/cable.png");

    /**
     * Lane colours by lane index: power, DMX A, DMX B, DMX C, audio (XLR), HDMI.
     */
    public static final int[] COLORS = {0xffc8402e, 0xff2f7fd0, 0xff8a52c8, 0xff2fb5a8, 0xffe0a030, 0xff4fb34a};

    private static final int JACKET = 0xff232930, CASE = 0xff3a4048, CHORD = 0xff89939c, RUNG = 0xffbbc3cb;

    public static final class State extends BlockEntityRenderState {
        boolean truss;
        Direction.Axis axis = Direction.Axis.Y;
        int mask;
        boolean frame;
        /** Per lane, one bit per face (Direction ordinal) that gets an arm. */
        final int[] arms = new int[6];
        /** One bit per face that gets a case. */
        int covers;
    }

    @Override
    public State createRenderState() { return new State(); }

    @Override
    public void extractRenderState(ConduitEntity cable, State state, float partial, Vec3 camera,
            ModelFeatureRenderer.CrumblingOverlay crumbling) {
        BlockEntityRenderer.super.extractRenderState(cable, state, partial, camera, crumbling);
        BlockState block = cable.getBlockState();
        state.truss = block.getBlock() instanceof TrussBlock;
        state.axis = state.truss ? block.getValue(BlockStateProperties.AXIS) : Direction.Axis.Y;
        state.mask = cable.mask;
        state.frame = cable.frame;
        state.covers = 0;
        Arrays.fill(state.arms, 0);
        Level level = cable.getLevel();
        if (level == null) return;
        BlockPos pos = cable.getBlockPos();
        for (Direction face : Direction.values()) {
            BlockPos next = pos.relative(face);
            BlockEntity neighbour = RigRuntime.entity(level, next);
            BlockPos root = root(level, next);
            BlockEntity device = root.equals(next) ? neighbour : RigRuntime.entity(level, root);
            boolean toDevice = false;
            for (int lane = 0; lane < 6; lane++) {
                if (!cable.has(lane) || !cable.open(lane, face)) continue;
                boolean linked;
                if (neighbour instanceof ConduitEntity other) {
                    linked = other.has(lane) && other.open(lane, face.getOpposite());
                } else if (bus(neighbour, lane)) {
                    linked = true;
                } else {
                    // Devices take every lane at their power port; plain energy blocks only power.
                    linked = device != null && (Infrastructure.port(device) != null || lane == 0);
                    toDevice |= linked;
                }
                if (linked) state.arms[lane] |= 1 << face.ordinal();
            }
            if (toDevice && CableCover.required(RigRuntime.state(level, next), device, face)) {
                state.covers |= 1 << face.ordinal();
            }
        }
    }

    /** Blocks that carry a lane onward like a cable, as the server's routing counts them. */
    private static boolean bus(BlockEntity entity, int lane) {
        return entity instanceof MotorEntity motor && motor.kind() == 0
                || entity instanceof FloorEntity && lane <= 3
                || entity instanceof UtilityEntity utility && utility.kind() == 4 && lane <= 3;
    }

    /** The block that holds a multi-block device's entity. */
    private static BlockPos root(Level level, BlockPos pos) {
        BlockState state = RigRuntime.state(level, pos);
        if (state.getBlock() instanceof FluidPlantBlock) return FluidPlantBlock.root(pos, state);
        if (state.getBlock() instanceof DeskBlock) return DeskBlock.center(pos, state);
        if (state.getBlock() instanceof MusicDeskBlock) return MusicDeskBlock.center(pos, state);
        if (state.getBlock() instanceof AudioBlock) return AudioBlock.base(pos, state);
        return pos;
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.mask == 0 && !state.truss) return;
        collector.submitCustomGeometry(pose, RenderTypes.entityCutout(TEX), (p, v) -> {
            int light = state.lightCoords;
            if (state.truss) frame(p, v, state.axis, light);
            for (int lane = 0; lane < 6; lane++) {
                if ((state.mask & 1 << lane) == 0) continue;
                // Lanes sit on a diagonal through the block centre, 0.085 apart, so their tubes
                // along X, Y and Z all meet in one node per lane and line up with the next block.
                float offset = (lane - 2) * 0.085f;
                float nx = 0.5f + offset, ny = 0.5f, nz = 0.5f - offset;
                box(p, v, nx - 0.035f, ny - 0.035f, nz - 0.035f, nx + 0.035f, ny + 0.035f, nz + 0.035f, JACKET, light);
                for (Direction face : Direction.values()) {
                    if ((state.arms[lane] & 1 << face.ordinal()) == 0) continue;
                    arm(p, v, face, nx, ny, nz, COLORS[lane], light);
                }
            }
            if (state.frame && !state.truss) {
                // The bundle's clamp around the lane nodes.
                box(p, v, 0.26f, 0.44f, 0.26f, 0.74f, 0.47f, 0.74f, CASE, light);
                box(p, v, 0.26f, 0.53f, 0.26f, 0.74f, 0.56f, 0.74f, CASE, light);
            }
            for (Direction face : Direction.values()) {
                if ((state.covers & 1 << face.ordinal()) != 0) cover(p, v, face, light);
            }
        });
    }

    /** A tube from the lane node to the middle of the face. */
    private static void arm(PoseStack.Pose p, VertexConsumer v, Direction face, float nx, float ny, float nz,
            int color, int light) {
        float r = 0.025f;
        float x0 = nx - r, y0 = ny - r, z0 = nz - r, x1 = nx + r, y1 = ny + r, z1 = nz + r;
        switch (face) {
            case DOWN -> y0 = 0;
            case UP -> y1 = 1;
            case NORTH -> z0 = 0;
            case SOUTH -> z1 = 1;
            case WEST -> x0 = 0;
            case EAST -> x1 = 1;
        }
        box(p, v, x0, y0, z0, x1, y1, z1, color, light);
    }

    /** A flat case over the face, wide enough to hide every lane's tube end. */
    private static void cover(PoseStack.Pose p, VertexConsumer v, Direction face, int light) {
        float lo = 0.22f, hi = 0.78f, t = 0.06f;
        switch (face) {
            case DOWN -> box(p, v, lo, 0, lo, hi, t, hi, CASE, light);
            case UP -> box(p, v, lo, 1 - t, lo, hi, 1, hi, CASE, light);
            case NORTH -> box(p, v, lo, lo, 0, hi, hi, t, CASE, light);
            case SOUTH -> box(p, v, lo, lo, 1 - t, hi, hi, 1, CASE, light);
            case WEST -> box(p, v, 0, lo, lo, t, hi, hi, CASE, light);
            case EAST -> box(p, v, 1 - t, lo, lo, 1, hi, hi, CASE, light);
        }
    }

    /** Four chords along the truss axis and rungs at both ends and in the middle. */
    private static void frame(PoseStack.Pose p, VertexConsumer v, Direction.Axis axis, int light) {
        float a = 0.1f, b = 0.9f, t = 0.06f;
        float[] corners = {a, b - t};
        for (float u : corners) for (float w : corners) along(p, v, axis, u, w, u + t, w + t, 0, 1, CHORD, light);
        for (float at : new float[] {0.01f, 0.47f, 0.93f}) {
            along(p, v, axis, a, a, b, a + t / 2, at, at + t, RUNG, light);
            along(p, v, axis, a, b - t / 2, b, b, at, at + t, RUNG, light);
            along(p, v, axis, a, a, a + t / 2, b, at, at + t, RUNG, light);
            along(p, v, axis, b - t / 2, a, b, b, at, at + t, RUNG, light);
        }
    }

    /**
     * A box given in the truss's own frame: (u, w) across the axis, (s0, s1) along it.
     */
    private static void along(PoseStack.Pose p, VertexConsumer v, Direction.Axis axis, float u0, float w0,
            float u1, float w1, float s0, float s1, int color, int light) {
        switch (axis) {
            case X -> box(p, v, s0, u0, w0, s1, u1, w1, color, light);
            case Y -> box(p, v, u0, s0, w0, u1, s1, w1, color, light);
            case Z -> box(p, v, u0, w0, s0, u1, w1, s1, color, light);
        }
    }

    /**
     * An axis-aligned box from (x0, y0, z0) to (x1, y1, z1), each face a quad with its outward
     * normal and the whole texture mapped onto it.
     */
    public static void box(PoseStack.Pose p, VertexConsumer v, float x0, float y0, float z0,
            float x1, float y1, float z1, int color, int light) {
        quad(p, v, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0, color, light, 0, 0, -1);
        quad(p, v, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, color, light, 0, 0, 1);
        quad(p, v, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, color, light, -1, 0, 0);
        quad(p, v, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1, color, light, 1, 0, 0);
        quad(p, v, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, color, light, 0, 1, 0);
        quad(p, v, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, color, light, 0, -1, 0);
    }

    private static void quad(PoseStack.Pose p, VertexConsumer v, float ax, float ay, float az, float bx, float by,
            float bz, float cx, float cy, float cz, float dx, float dy, float dz, int color, int light,
            float nx, float ny, float nz) {
        vertex(p, v, ax, ay, az, 0, 0, color, light, nx, ny, nz);
        vertex(p, v, bx, by, bz, 1, 0, color, light, nx, ny, nz);
        vertex(p, v, cx, cy, cz, 1, 1, color, light, nx, ny, nz);
        vertex(p, v, dx, dy, dz, 0, 1, color, light, nx, ny, nz);
    }

    private static void vertex(PoseStack.Pose p, VertexConsumer v, float x, float y, float z, float u, float w,
            int color, int light, float nx, float ny, float nz) {
        v.addVertex(p, x, y, z).setColor(color).setUv(u, w).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light).setNormal(p, nx, ny, nz);
    }

    @Override
    public int getViewDistance() { return 96; }
}
