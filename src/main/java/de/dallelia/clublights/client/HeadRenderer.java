package de.dallelia.clublights.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import de.dallelia.clublights.BeamDimmer;
import de.dallelia.clublights.Dmx;
import de.dallelia.clublights.HeadBlock;
import de.dallelia.clublights.HeadEntity;
import de.dallelia.clublights.HeadMount;
import de.dallelia.clublights.MotionSmoothing;
import de.dallelia.clublights.RigPose;
import de.dallelia.clublights.RigRuntime;
import de.dallelia.clublights.SpotPatterns;

import java.util.Map;
import java.util.WeakHashMap;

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
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Draws moving heads and spots: the body turned to the smoothed pan and tilt of its DMX channels,
 * and the beam as translucent cone shells in the dimmed colour, as wide as the zoom channel says,
 * cut by the strobe shutter. Spots shape the beam with their pattern (cone, star, rings,
 * triangle) and turn it at the rotation channel's speed.
 */
public final class HeadRenderer implements BlockEntityRenderer<HeadEntity, HeadRenderer.State> {
    private static final Identifier WHITE = Identifier.fromNamespaceAndPath("clublights", "textures/block/white.png");
    /** Longest beam, in blocks. */
    private static final double RANGE = 40;
    private static final float LENS = 0.11f;
    private final Map<HeadEntity, Motion> motion = new WeakHashMap<>();

    /** Per-entity smoothing of pan and tilt, and the pattern wheel's turned angle. */
    private static final class Motion {
        final MotionSmoothing pan = new MotionSmoothing(), tilt = new MotionSmoothing();
        double wheel, last = Double.NaN;
    }

    public static final class State extends BlockEntityRenderState {
        Direction mount = Direction.UP;
        int spin;
        float pan, tilt;
        boolean powered, linked, lit;
        int rgb, alpha;
        Vec3 from = Vec3.ZERO, direction = new Vec3(0, 1, 0), front = new Vec3(0, 0, 1);
        float length, spread, wheel;
        /** -1 for plain heads, else the spot's pattern 0..3. */
        int pattern = -1;
        int sides = 12;
        boolean fallback;
    }

    @Override
    public State createRenderState() { return new State(); }

    @Override
    public void extractRenderState(HeadEntity head, State state, float partial, Vec3 camera,
            ModelFeatureRenderer.CrumblingOverlay crumbling) {
        BlockEntityRenderer.super.extractRenderState(head, state, partial, camera, crumbling);
        BlockState block = head.getBlockState();
        state.mount = block.getValue(HeadBlock.MOUNT);
        state.spin = block.getValue(HeadBlock.SPIN);
        state.powered = head.power.powered;
        state.linked = head.dataConnected;
        // Cleared first so every early return below leaves the beam off and the body at rest.
        state.lit = false;
        state.pan = state.tilt = state.wheel = 0;
        state.pattern = -1;
        int[] values = head.values;
        if (head.getLevel() == null || values.length < Dmx.FOOTPRINT) return;
        double tick = head.getLevel().getGameTime() + partial;
        Motion m = motion.computeIfAbsent(head, k -> new Motion());
        // Sampled before the off checks, so the body keeps following its channels while dark.
        state.pan = (float) m.pan.sample(Dmx.targetPan(values, head.demoStart, tick), tick);
        state.tilt = (float) Math.clamp(m.tilt.sample(Dmx.targetTilt(values, head.demoStart, tick), tick), -90, 90);
        // Patterns 1..3 as SpotPatterns names them; any other value is the plain cone.
        state.pattern = !head.spot() || values.length < 12 ? -1 : values[10] >= 1 && values[10] <= 3 ? values[10] : 0;
        if (state.pattern >= 0) {
            // Rotation speed in percent; 100 turns the wheel 6 degrees per tick. Gaps over 20
            // ticks (or a rewind) don't turn it at all.
            double dt = Double.isNaN(m.last) ? 0 : tick - m.last;
            if (dt > 0 && dt <= 20) m.wheel = (m.wheel + SpotPatterns.rotation(values[11]) * 0.06 * dt) % 360;
            m.last = tick;
            state.wheel = (float) Math.toRadians(m.wheel);
        }
        if (values[0] == 0) return;
        state.rgb = BeamDimmer.rgb(values[1], values[2], values[3], values[0]);
        if (state.rgb == 0) return;
        // The user's strobe settings (off, or a lower rate cap) come before the fixture's own
        // shutter; both give the same rate at the 5 Hz cap.
        boolean open = !EffectsConfig.strobe || (EffectsConfig.maxStrobe < 5
                ? EffectsConfig.shutter(values[9], tick) : Dmx.shutterOpen(values[9], tick));
        if (!open) return;
        if (!EffectsConfig.beam(Vec3.atCenterOf(head.getBlockPos()), camera, RANGE + 2)) return;
        // Pan counts from the fixture's front, which spin turns in quarter steps.
        state.direction = HeadMount.beam(state.mount, state.pan + state.spin * 90.0, state.tilt).normalize();
        state.front = HeadMount.front(state.mount, state.spin);
        // The beam leaves the lens, just ahead of the tilt pivot.
        state.from = HeadMount.pivot(state.mount).add(state.direction.scale(0.27));
        Vec3 origin = Vec3.atLowerCornerOf(head.getBlockPos());
        RigPose rig = RigRuntime.pose(head.getLevel(), head.getBlockPos(), partial);
        Vec3 from = rig.point(origin.add(state.from));
        Vec3 target = from.add(rig.direction(state.direction).scale(RANGE));
        BlockPos own = head.getBlockPos();
        // The head's own block does not stop its beam.
        ClipContext clip = new ClipContext(from, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                CollisionContext.empty()) {
            @Override
            public VoxelShape getBlockShape(BlockState s, BlockGetter l, BlockPos p) {
                return p.equals(own) ? Shapes.empty() : super.getBlockShape(s, l, p);
            }
        };
        Vec3 end = rig.inverse(head.getLevel().clip(clip).getLocation()).subtract(origin);
        state.length = (float) end.subtract(state.from).length();
        if (state.length < 0.05f) return;
        // Zoom 0..255 opens the beam from 3 to 25 degrees half angle.
        state.spread = (float) Math.tan(Math.toRadians(3 + 22 * values[8] / 255.0));
        // Beam opacity follows the dimmer; each shell takes its share of it.
        state.alpha = values[0];
        state.sides = EffectsConfig.layers();
        state.fallback = EffectsConfig.shaderFallback;
        state.lit = true;
    }

    @Override
    public void submit(State s, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        body(s, pose, collector);
        if (!s.lit) return;
        collector.submitCustomGeometry(pose, s.fallback ? RenderTypes.entityTranslucent(WHITE)
                : RenderTypes.beaconBeam(WHITE, true), (p, v) -> {
            Vec3 dir = s.direction;
            // The cross-section basis follows the fixture's front, so patterns keep their
            // orientation while the head pans.
            Vec3 u = s.front.subtract(dir.scale(s.front.dot(dir)));
            if (u.lengthSqr() < 1e-6) u = Math.abs(dir.y) > .95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
            u = u.subtract(dir.scale(u.dot(dir))).normalize();
            Vec3 w = dir.cross(u).normalize();
            Vec3 to = s.from.add(dir.scale(s.length));
            float far = LENS + s.length * s.spread;
            switch (s.pattern) {
                case 1 -> {
                    // Star: six thin rays on the cone's edge, plus a faint core.
                    for (int i = 0; i < 6; i++) {
                        double a = s.wheel + i * Math.PI / 3;
                        Vec3 side = u.scale(Math.cos(a)).add(w.scale(Math.sin(a)));
                        shell(p, v, s, s.from.add(side.scale(LENS * .6)), to.add(side.scale(far * .8)), u, w,
                                .02f, far * .1f, 4, a, .55f);
                    }
                    shell(p, v, s, s.from, to, u, w, LENS * .3f, far * .15f, s.sides, 0, .25f);
                }
                case 2 -> {
                    // Rings: an outer and an inner hollow shell.
                    shell(p, v, s, s.from, to, u, w, LENS, far, s.sides * 2, s.wheel, .35f);
                    shell(p, v, s, s.from, to, u, w, LENS * .55f, far * .55f, s.sides * 2, s.wheel, .35f);
                }
                case 3 -> shell(p, v, s, s.from, to, u, w, LENS, far, 3, s.wheel, .4f);
                default -> {
                    // Plain cone with a brighter core.
                    shell(p, v, s, s.from, to, u, w, LENS, far, s.sides, s.wheel, .3f);
                    shell(p, v, s, s.from, to, u, w, LENS * .5f, far * .4f, s.sides, s.wheel, .35f);
                }
            }
        });
    }

    /**
     * A two-sided open shell from a ring of radius r0 round `from` to one of radius r1 round
     * `to`, fading from `strength` of the beam alpha to a tenth of it.
     */
    private static void shell(PoseStack.Pose p, VertexConsumer v, State s, Vec3 from, Vec3 to, Vec3 u, Vec3 w,
            float r0, float r1, int sides, double turn, float strength) {
        int near = (Math.round(s.alpha * strength) & 0xFF) << 24 | s.rgb;
        int distant = (Math.round(s.alpha * strength * .1f) & 0xFF) << 24 | s.rgb;
        for (int i = 0; i < sides; i++) {
            double a = turn + i * Math.PI * 2 / sides, b = turn + (i + 1) * Math.PI * 2 / sides;
            Vec3 ra = u.scale(Math.cos(a)).add(w.scale(Math.sin(a)));
            Vec3 rb = u.scale(Math.cos(b)).add(w.scale(Math.sin(b)));
            Vec3 a0 = from.add(ra.scale(r0)), b0 = from.add(rb.scale(r0));
            Vec3 a1 = to.add(ra.scale(r1)), b1 = to.add(rb.scale(r1));
            Vec3 normal = ra.add(rb).normalize();
            beamVertex(p, v, a0, near, normal); beamVertex(p, v, a1, distant, normal);
            beamVertex(p, v, b1, distant, normal); beamVertex(p, v, b0, near, normal);
            // The same quad wound the other way, so the shell shows from inside too.
            beamVertex(p, v, b0, near, normal); beamVertex(p, v, b1, distant, normal);
            beamVertex(p, v, a1, distant, normal); beamVertex(p, v, a0, near, normal);
        }
    }

    private static void beamVertex(PoseStack.Pose p, VertexConsumer v, Vec3 at, int color, Vec3 normal) {
        v.addVertex(p, (float) at.x, (float) at.y, (float) at.z).setColor(color).setUv(0, 0)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0)
                .setNormal(p, (float) normal.x, (float) normal.y, (float) normal.z);
    }

    /** Base on the mount face, yoke turned by pan, head tilted about the pivot 0.1 above centre. */
    private static void body(State s, PoseStack pose, SubmitNodeCollector collector) {
        pose.pushPose();
        pose.translate(0.5, 0.5, 0.5);
        switch (s.mount) {
            case DOWN -> pose.mulPose(Axis.ZP.rotationDegrees(180));
            case EAST -> pose.mulPose(Axis.ZP.rotationDegrees(-90));
            case WEST -> pose.mulPose(Axis.ZP.rotationDegrees(90));
            case NORTH -> pose.mulPose(Axis.XP.rotationDegrees(-90));
            case SOUTH -> pose.mulPose(Axis.XP.rotationDegrees(90));
            default -> { }
        }
        pose.mulPose(Axis.YP.rotationDegrees(s.spin * 90));
        int light = s.lightCoords;
        // Status lamp on the base's front: green with power and data, amber with power only.
        int status = !s.powered ? 0xff4a2226 : s.linked ? 0xff47d2aa : 0xffceb756;
        collector.submitCustomGeometry(pose, RenderTypes.entityCutout(ConduitRenderer.TEX), (p, v) -> {
            ConduitRenderer.box(p, v, -.3f, -.5f, -.3f, .3f, -.36f, .3f, 0xff23272d, light);
            ConduitRenderer.box(p, v, -.05f, -.46f, .3f, .05f, -.41f, .31f, status, s.powered ? 0xF000F0 : light);
        });
        pose.mulPose(Axis.YP.rotationDegrees(s.pan));
        collector.submitCustomGeometry(pose, RenderTypes.entityCutout(ConduitRenderer.TEX), (p, v) -> {
            ConduitRenderer.box(p, v, -.27f, -.36f, -.08f, .27f, -.3f, .08f, 0xff30363d, light);
            ConduitRenderer.box(p, v, -.27f, -.3f, -.07f, -.21f, .14f, .07f, 0xff30363d, light);
            ConduitRenderer.box(p, v, .21f, -.3f, -.07f, .27f, .14f, .07f, 0xff30363d, light);
        });
        pose.translate(0, 0.1, 0);
        pose.mulPose(Axis.XP.rotationDegrees(s.tilt));
        int lens = s.lit ? 0xFF000000 | s.rgb : 0xff3a4149;
        collector.submitCustomGeometry(pose, RenderTypes.entityCutout(ConduitRenderer.TEX), (p, v) -> {
            ConduitRenderer.box(p, v, -.19f, -.2f, -.19f, .19f, .21f, .19f, 0xff2b3036, light);
            ConduitRenderer.box(p, v, -.15f, .21f, -.15f, .15f, .25f, .15f, 0xff15181c, light);
            ConduitRenderer.box(p, v, -LENS, .25f, -LENS, LENS, .255f, LENS, lens, s.lit ? 0xF000F0 : light);
        });
        pose.popPose();
    }

    @Override
    public boolean shouldRenderOffScreen() { return true; }

    @Override
    public int getViewDistance() { return 160; }

    @Override
    public AABB getRenderBoundingBox(HeadEntity head) { return new AABB(head.getBlockPos()).inflate(RANGE + 1); }
}
