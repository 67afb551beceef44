package de.dallelia.clublights.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import de.dallelia.clublights.AudioBlock;
import de.dallelia.clublights.AudioDeviceEntity;
import de.dallelia.clublights.ClubLights;
import de.dallelia.clublights.LineArrayGeometry;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the speakers from their base block. Line arrays are a curved stack of two modules per
 * block, laid out by LineArrayGeometry from the top of the stack down, with the joints between
 * them; standing and hanging arrays share that layout. PA and subwoofer are single cabinets.
 * Geometry is in pixels, built facing north and turned to FACING.
 */
public final class LineArrayRenderer implements BlockEntityRenderer<AudioDeviceEntity, LineArrayRenderer.State> {
    private static final int CABINET = 0xff1d2126, GRILLE = 0xff0c0e10, JOINT = 0xff586570, FLYBAR = 0xff89939c;

    public static final class State extends BlockEntityRenderState {
        int height = 1;
        boolean hanging, sub, powered;
        Direction facing = Direction.NORTH;
    }

    @Override
    public State createRenderState() { return new State(); }

    @Override
    public void extractRenderState(AudioDeviceEntity speaker, State state, float partial, Vec3 camera,
            ModelFeatureRenderer.CrumblingOverlay crumbling) {
        BlockEntityRenderer.super.extractRenderState(speaker, state, partial, camera, crumbling);
        BlockState block = speaker.getBlockState();
        state.height = block.getBlock() instanceof AudioBlock audio ? Math.max(1, audio.height()) : 1;
        state.hanging = block.getValue(AudioBlock.HANGING);
        state.facing = block.getValue(AudioBlock.FACING);
        state.sub = block.is(ClubLights.SUB.get());
        state.powered = speaker.power.powered;
    }

    @Override
    public void submit(State s, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        pose.pushPose();
        // The array hangs from the top of its stack: the base block's top when hanging, the top
        // segment's top when standing.
        pose.translate(0.5, s.height == 1 ? 0 : s.hanging ? 1 : s.height, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(s.facing == Direction.SOUTH ? 180 : s.facing == Direction.EAST ? 270
                : s.facing == Direction.WEST ? 90 : 0));
        pose.scale(1 / 16f, 1 / 16f, 1 / 16f);
        int light = s.lightCoords;
        int lamp = s.powered ? 0xff47d2aa : 0xff384148, lampLight = s.powered ? 0xF000F0 : light;
        collector.submitCustomGeometry(pose, RenderTypes.entityCutout(ConduitRenderer.TEX), (p, v) -> {
            if (s.height == 1) {
                cabinet(p, v, s.sub, lamp, light, lampLight);
                return;
            }
            int modules = s.height * 2;
            for (int i = 0; i < modules; i++) {
                LineArrayGeometry.Module m = LineArrayGeometry.module(s.height, i);
                hex(p, v, box(m, -7, -3.96, -4.5, 7, 3.96, 4.5), CABINET, light);
                // The front (toward -z) carries the grille.
                hex(p, v, box(m, -6.4, -3.3, -4.75, 6.4, 3.3, -4.5), GRILLE, light);
                if (i + 1 < modules) hex(p, v, LineArrayGeometry.joint(s.height, i), JOINT, light);
            }
            LineArrayGeometry.Module top = LineArrayGeometry.module(s.height, 0);
            hex(p, v, box(top, 5, 2.6, -4.85, 6, 3.1, -4.75), lamp, lampLight);
            // Hanging arrays carry a fly bar on top.
            if (s.hanging) hex(p, v, box(top, -8, 3.96, -5, 8, 5.4, 5), FLYBAR, light);
        });
        pose.popPose();
    }

    /** PA (horn over woofer) or subwoofer (one large driver), standing on the block floor. */
    private static void cabinet(PoseStack.Pose p, VertexConsumer v, boolean sub, int lamp, int light, int lampLight) {
        if (sub) {
            ConduitRenderer.box(p, v, -7.5f, 0, -7, 7.5f, 13, 7, CABINET, light);
            ConduitRenderer.box(p, v, -6, 1, -7.25f, 6, 12, -7, GRILLE, light);
            ConduitRenderer.box(p, v, 5.5f, 11.8f, -7.35f, 6.5f, 12.4f, -7.25f, lamp, lampLight);
            return;
        }
        ConduitRenderer.box(p, v, -6, 0, -5, 6, 15, 5, CABINET, light);
        ConduitRenderer.box(p, v, -5, 1, -5.25f, 5, 9.5f, -5, GRILLE, light);
        ConduitRenderer.box(p, v, -3.5f, 10.5f, -5.6f, 3.5f, 13.5f, -5, GRILLE, light);
        ConduitRenderer.box(p, v, 4, 14, -5.35f, 5, 14.6f, -5.25f, lamp, lampLight);
    }

    /** The eight corners of a box in a module's own frame, in joint order: the -z end, then the +z end. */
    private static float[][] box(LineArrayGeometry.Module m, double x0, double y0, double z0,
            double x1, double y1, double z1) {
        return new float[][] {
                point(m, x0, y0, z0), point(m, x1, y0, z0), point(m, x1, y1, z0), point(m, x0, y1, z0),
                point(m, x0, y0, z1), point(m, x1, y0, z1), point(m, x1, y1, z1), point(m, x0, y1, z1)
        };
    }

    /** Same placement as LineArrayGeometry's joints: tilted by the module angle, then moved to its place. */
    private static float[] point(LineArrayGeometry.Module m, double x, double y, double z) {
        double r = Math.toRadians(m.angle());
        return new float[] {(float) x, (float) (-m.depth() + y * Math.cos(r) - z * Math.sin(r)),
                (float) (m.z() - 8 + y * Math.sin(r) + z * Math.cos(r))};
    }

    private static final int[][] FACES = {{0, 1, 2, 3}, {4, 5, 6, 7}, {0, 1, 5, 4}, {1, 2, 6, 5}, {2, 3, 7, 6}, {3, 0, 4, 7}};

    /** A closed six-sided solid; each face is wound so its normal points away from the centre. */
    private static void hex(PoseStack.Pose p, VertexConsumer v, float[][] c, int color, int light) {
        float cx = 0, cy = 0, cz = 0;
        for (float[] corner : c) { cx += corner[0] / 8; cy += corner[1] / 8; cz += corner[2] / 8; }
        for (int[] f : FACES) {
            float[] a = c[f[0]], b = c[f[1]], d = c[f[3]];
            float ux = b[0] - a[0], uy = b[1] - a[1], uz = b[2] - a[2];
            float wx = d[0] - a[0], wy = d[1] - a[1], wz = d[2] - a[2];
            float nx = uy * wz - uz * wy, ny = uz * wx - ux * wz, nz = ux * wy - uy * wx;
            float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            if (length < 1e-6f) continue;
            nx /= length; ny /= length; nz /= length;
            float fx = 0, fy = 0, fz = 0;
            for (int i : f) { fx += c[i][0] / 4; fy += c[i][1] / 4; fz += c[i][2] / 4; }
            boolean outward = nx * (fx - cx) + ny * (fy - cy) + nz * (fz - cz) >= 0;
            for (int k = 0; k < 4; k++) {
                float[] q = c[f[outward ? k : 3 - k]];
                int corner = outward ? k : 3 - k;
                v.addVertex(p, q[0], q[1], q[2]).setColor(color)
                        .setUv(corner == 1 || corner == 2 ? 1 : 0, corner >= 2 ? 1 : 0)
                        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                        .setNormal(p, outward ? nx : -nx, outward ? ny : -ny, outward ? nz : -nz);
            }
        }
    }

    @Override
    public int getViewDistance() { return 96; }

    @Override
    public AABB getRenderBoundingBox(AudioDeviceEntity speaker) {
        BlockPos pos = speaker.getBlockPos();
        int height = speaker.getBlockState().getBlock() instanceof AudioBlock audio ? Math.max(1, audio.height()) : 1;
        boolean hanging = speaker.getBlockState().getValue(AudioBlock.HANGING);
        double bottom = hanging ? pos.getY() + 1 - height : pos.getY();
        return new AABB(pos.getX() - .5, bottom - .5, pos.getZ() - .5, pos.getX() + 1.5, bottom + height + .5, pos.getZ() + 1.5);
    }
}
