/*
 * Draws motor blocks in two phases: `extractRenderState` copies everything needed from the motor,
 * its master and neighbouring blocks into a `State`, and `submit` draws from that `State` alone.
 * The value of `kind` picks what is drawn. Kind 0 gets a spinning fan, a conduit stub toward a
 * truss above, and a chain, mount and cables down to an attached load. Kind 1 gets a status lamp,
 * and kind 2 gets lit panel buttons. When the motor carries nodes, each node's block model and
 * block entity are drawn as children, moved by the motor's pose about its pivot.
 */
package de.dallelia.clublights.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import de.dallelia.clublights.ConduitEntity;
import de.dallelia.clublights.HeadBlock;
import de.dallelia.clublights.MotorBlock;
import de.dallelia.clublights.MotorEntity;
import de.dallelia.clublights.RigChain;
import de.dallelia.clublights.RigPose;
import de.dallelia.clublights.RigRuntime;
import de.dallelia.clublights.TrussBlock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.model.BlockDisplayContext;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public final class MotorRenderer implements BlockEntityRenderer<MotorEntity, MotorRenderer.State> {
    /**
     * Cache of resolved block models keyed by block state; it belongs to this renderer instance,
     * is never cleared, and so grows with each distinct node state seen.
     */
    private final Map<BlockState, BlockModelRenderState> models = new HashMap<>();
    private static final BlockDisplayContext DISPLAY = BlockDisplayContext.create();

    public State createRenderState() {
        return new State();
    }

    public void extractRenderState(MotorEntity motor, State state, float delta,
            Vec3 cameraPosition, ModelFeatureRenderer.CrumblingOverlay crumbling) {
        BlockEntityRenderer.super.extractRenderState(motor, state, delta, cameraPosition, crumbling);
        state.kind = motor.kind();
        // Two full turns per unit of height, wrapped to one turn. For example, a height of 0.25
        // gives 180 degrees; a negative height yields a negative angle, which still rotates
        // correctly.
        state.fanAngle = (float) ((motor.height(delta) * 720.0) % 360.0);
        state.upperTruss = false;
        state.upperMask = 0;
        // The upper truss and its conduit mask are only looked up for kind 0, because only that
        // kind draws the stub.
        if (state.kind == 0 && motor.getLevel() != null) {
            BlockState above = RigRuntime.state(motor.getLevel(), motor.getBlockPos().above());
            state.upperTruss = above.getBlock() instanceof TrussBlock;
            if (state.upperTruss) {
                state.upperAxis = above.getValue(BlockStateProperties.AXIS);
                BlockEntity entity = RigRuntime.entity(motor.getLevel(), motor.getBlockPos().above());
                if (entity instanceof ConduitEntity conduit) state.upperMask = conduit.mask;
            }
        }
        state.mount = motor.getBlockState().getValue(MotorBlock.FACING);
        state.spin = motor.getBlockState().getValue(HeadBlock.SPIN);
        // Panel signals are a bit set: 1 is up, 2 is stop, 4 is down. Game time falls back to 0
        // when the motor has no level.
        int panel = motor.panelSignals(motor.getLevel() == null ? 0L : motor.getLevel().getGameTime());
        state.up = (panel & 1) != 0;
        state.stop = (panel & 2) != 0;
        state.down = (panel & 4) != 0;
        state.running = motor.running;
        state.powered = motor.power.powered;
        state.anchor = Vec3.atLowerCornerOf(motor.getBlockPos());
        // These fields are reset on each extraction so that a motor without a master or nodes does
        // not draw a chain, leads or children left over from an earlier call.
        state.chainEnd = null;
        state.leads = List.of();
        state.children = List.of();
        state.loadAxis = Direction.Axis.X;
        MotorEntity master = motor.master();
        if (master != null) {
            // A chain is drawn only if this motor has a master and appears as a key in the
            // master's attachments; the value is the load block it hangs from.
            BlockPos load = master.attachments.get(motor.getBlockPos());
            if (load != null) {
                RigPose pose = master.pose(delta);
                // The load centre is moved through the master's pose, then made relative to this
                // block's lower corner, because `submit` draws in block-local space.
                state.chainEnd = pose.point(Vec3.atCenterOf(load)).subtract(state.anchor);
                state.loadRotation = new Quaternionf(pose.rotation());
                MotorEntity.Node node = master.node(load);
                if (node != null && node.state.getBlock() instanceof TrussBlock) {
                    state.loadAxis = node.state.getValue(BlockStateProperties.AXIS);
                    if (node.entity instanceof ConduitEntity conduit) {
                        List<Lead> leads = new ArrayList<>();
                        for (int channel = 0; channel < 5; channel++) {
                            // A cable exists only for a channel set in both the load conduit's
                            // mask and the upper truss mask; `<<` binds tighter than `&`, so this
                            // tests bit `channel` of the combined mask.
                            if ((conduit.mask & state.upperMask & 1 << channel) != 0) {
                                // Lanes step 0.085 diagonally around the centre: channel 0 is at
                                // -0.17, channel 2 at 0 and channel 4 at +0.17, with x shifted by
                                // +lane and z by -lane. This matches the lane layout of the stub
                                // drawn in `submit`.
                                double lane = (channel - 2) * 0.085;
                                leads.add(new Lead(channel, pose.point(Vec3.atCenterOf(load).add(lane, 0.5, -lane)).subtract(state.anchor)));
                            }
                        }
                        state.leads = List.copyOf(leads);
                    }
                }
            }
        }
        // Without nodes there is nothing to carry, so `pose` and `children` keep their reset
        // values.
        if (motor.nodes.isEmpty()) return;
        state.pose = motor.pose(delta);
        Minecraft minecraft = Minecraft.getInstance();
        List<Child> children = new ArrayList<>();
        // The camera is mapped back into the motor's unposed frame so that child renderers judge
        // distance and facing as if the camera were seen from the moved blocks.
        Vec3 localCamera = state.pose.inverse(cameraPosition);
        for (MotorEntity.Node node : motor.nodes) {
            BlockModelRenderState model = models.computeIfAbsent(node.state, key -> {
                BlockModelRenderState renderState = new BlockModelRenderState();
                minecraft.getBlockModelResolver().update(renderState, key, DISPLAY);
                return renderState;
            });
            BlockEntityRenderState dynamic = null;
            if (node.entity != null) {
                BlockEntityRenderer renderer = minecraft.getBlockEntityRenderDispatcher().getRenderer(node.entity);
                if (renderer != null) {
                    dynamic = renderer.createRenderState();
                    // The child's own renderer fills a fresh state with the local camera and no
                    // crumbling overlay.
                    renderer.extractRenderState(node.entity, dynamic, delta, localCamera, null);
                }
            }
            // Child offsets are relative to this motor's corner, because `submit` translates by
            // them inside the motor's block-local transform.
            children.add(new Child(Vec3.atLowerCornerOf(node.pos).subtract(state.anchor), model, dynamic));
        }
        state.children = List.copyOf(children);
    }

    public void submit(State state, PoseStack transform, SubmitNodeCollector collector,
            CameraRenderState camera) {
        if (state.kind == 0) fan(state, transform, collector);
        if (state.kind == 0 && state.upperTruss) {
            collector.submitCustomGeometry(transform, RenderTypes.entityCutout(ConduitRenderer.TEX), (pose, vertices) -> {
                // A vertical post from the top of the motor into the block above, then a crossbar
                // laid across the truss: it spans x when the truss runs along Z, and spans z
                // otherwise.
                ConduitRenderer.box(pose, vertices, 0.43f, 0.86f, 0.43f, 0.57f, 1.12f, 0.57f, 0xff89939c, state.lightCoords);
                if (state.upperAxis == Direction.Axis.Z) ConduitRenderer.box(pose, vertices, 0.08f, 1.06f, 0.45f, 0.92f, 1.13f, 0.55f, 0xff89939c, state.lightCoords);
                else ConduitRenderer.box(pose, vertices, 0.45f, 1.06f, 0.08f, 0.55f, 1.13f, 0.92f, 0xff89939c, state.lightCoords);
                // Each channel in the upper mask gets a dark cable and a coloured collar at the
                // same diagonal lane offsets used for the leads.
                for (int channel = 0; channel < 5; channel++) {
                    if ((state.upperMask & 1 << channel) == 0) continue;
                    float lane = (channel - 2) * 0.085f;
                    float cx = 0.5f + lane;
                    float cz = 0.5f - lane;
                    ConduitRenderer.box(pose, vertices, cx - 0.027f, 0.67f, cz - 0.027f, cx + 0.027f, 1.02f, cz + 0.027f, 0xff232930, state.lightCoords);
                    ConduitRenderer.box(pose, vertices, cx - 0.04f, 0.65f, cz - 0.04f, cx + 0.04f, 0.72f, cz + 0.04f, ConduitRenderer.COLORS[channel], state.lightCoords);
                }
            });
        }
        if (state.kind == 0 && state.chainEnd != null) {
            // The chain starts from a point near the base centre of the motor block and ends at
            // the posed load centre.
            chain(transform, collector, new Vec3(0.5, 0.12, 0.5), state.chainEnd, state.lightCoords);
            loadMount(state, transform, collector);
            for (Lead lead : state.leads) {
                double lane = (lead.lane - 2) * 0.085;
                // Cables start above the motor at the same lane offsets as the stub, so each lead
                // joins its channel.
                flexCable(transform, collector, new Vec3(0.5 + lane, 0.38, 0.5 - lane), lead.end, state.lightCoords);
            }
        } else if (state.kind == 1) {
            // The lamp is green when running, yellow when powered only and dark otherwise; when
            // powered it uses full-bright light instead of world light.
            collector.submitCustomGeometry(transform, RenderTypes.entityCutout(ConduitRenderer.TEX),
                    (pose, vertices) -> ConduitRenderer.box(pose, vertices, 0.145f, 0.43f, 0.19f,
                            0.175f, 0.443f, 0.22f,
                            state.running ? 0xff47d2aa : state.powered ? 0xffceb756 : 0xff384148,
                            state.powered ? 0x00f000f0 : state.lightCoords));
        }
        if (state.kind == 2) panel(state, transform, collector);
        if (state.children.isEmpty()) return;
        transform.pushPose();
        // Translating to the pivot (lowered by `drop`), rotating, then translating back by the
        // pivot alone gives a rotation about the pivot plus a straight downward drop.
        Vec3 p = state.pose.pivot().subtract(state.anchor);
        transform.translate(p.x, p.y - state.pose.drop(), p.z);
        transform.mulPose(state.pose.rotation());
        transform.translate(-p.x, -p.y, -p.z);
        for (Child child : state.children) {
            transform.pushPose();
            transform.translate(child.offset.x, child.offset.y, child.offset.z);
            child.model.submitMultiLayer(transform, collector, state.lightCoords,
                    OverlayTexture.NO_OVERLAY, 0);
            if (child.dynamic != null) {
                Minecraft.getInstance().getBlockEntityRenderDispatcher().submit(child.dynamic, transform, collector, camera);
            }
            transform.popPose();
        }
        transform.popPose();
    }

    private static void loadMount(State state, PoseStack transform, SubmitNodeCollector collector) {
        transform.pushPose();
        transform.translate(state.chainEnd.x, state.chainEnd.y, state.chainEnd.z);
        transform.mulPose(state.loadRotation);
        // The beam box spans local z; for a Z-axis truss a quarter turn about Y swings it to span
        // x, so the beam always lies across the truss.
        if (state.loadAxis == Direction.Axis.Z) transform.mulPose(Axis.YP.rotationDegrees(90f));
        collector.submitCustomGeometry(transform, RenderTypes.entityCutout(ConduitRenderer.TEX), (pose, vertices) -> {
            ConduitRenderer.box(pose, vertices, -0.075f, 0.37f, -0.45f, 0.075f, 0.45f, 0.45f, 0xff89939c, state.lightCoords);
            // Two darker end blocks sit at ±0.406 along the beam.
            for (float end : new float[]{-0.406f, 0.406f}) {
                ConduitRenderer.box(pose, vertices, -0.1f, 0.35f, end - 0.045f, 0.1f, 0.47f, end + 0.045f, 0xff586570, state.lightCoords);
            }
            // A thin rod rises from just below the chain end to the beam, with a light plate at
            // its base where the chain meets it.
            ConduitRenderer.box(pose, vertices, -0.035f, -0.025f, -0.035f, 0.035f, 0.39f, 0.035f, 0xff89939c, state.lightCoords);
            ConduitRenderer.box(pose, vertices, -0.065f, -0.035f, -0.065f, 0.065f, 0.025f, 0.065f, 0xffbcc4cb, state.lightCoords);
        });
        transform.popPose();
    }

    private static void flexCable(PoseStack transform, SubmitNodeCollector collector, Vec3 from, Vec3 to, int light) {
        Vec3 previous = from;
        int segments = 12;
        // The straight line is split into 12 pieces and bowed sideways in x by `0.08·sin(πt)`. The
        // bow is 0 at both ends and 0.08 at the midpoint (t = 0.5).
        for (int index = 1; index <= segments; index++) {
            double t = index / (double) segments;
            Vec3 point = from.add(to.subtract(from).scale(t)).add(0.08 * Math.sin(Math.PI * t), 0.0, 0.0);
            Vec3 delta = point.subtract(previous);
            double length = delta.length();
            // Near-zero pieces are skipped because normalising their direction would divide by
            // almost nothing.
            if (length > 0.0001) {
                transform.pushPose();
                transform.translate(previous.x, previous.y, previous.z);
                // Turns local +Y onto the piece's direction so the box, built along Y with the
                // piece's length, follows the cable.
                transform.mulPose(new Quaternionf().rotationTo(0f, 1f, 0f,
                        (float) (delta.x / length), (float) (delta.y / length), (float) (delta.z / length)));
                float finalLength = (float) length;
                collector.submitCustomGeometry(transform, RenderTypes.entityCutout(ConduitRenderer.TEX),
                        (pose, vertices) -> ConduitRenderer.box(pose, vertices, -0.021f, 0f, -0.021f,
                                0.021f, finalLength, 0.021f, 0xff232930, light));
                transform.popPose();
            }
            previous = point;
        }
    }

    private static void fan(State state, PoseStack transform, SubmitNodeCollector collector) {
        transform.pushPose();
        transform.translate(0.5, 0.0, 0.5);
        // North is the unrotated case; other facings turn the motor model in quarter turns about
        // the block centre.
        transform.mulPose(Axis.YP.rotationDegrees(state.mount == Direction.EAST ? -90f
                : state.mount == Direction.SOUTH ? 180f : state.mount == Direction.WEST ? 90f : 0f));
        transform.translate(-0.5, 0.0, -0.5);
        // Moves to the rotor hub, then spins about X by `fanAngle`.
        transform.translate(0.8378125, 0.459375, 0.475);
        transform.mulPose(Axis.XP.rotationDegrees(state.fanAngle));
        collector.submitCustomGeometry(transform, RenderTypes.entityCutout(
                Identifier.fromNamespaceAndPath("clublights",
                        "textures/block/motor_fan_rotor.png")), (pose, vertices) -> {
            float radius = 0.134f;
            // One quad in the local YZ plane with half-size 0.134 and its normal along +X, so the
            // rotor texture faces the axis it spins around.
            float[][] corners = {{0, -radius, -radius}, {0, radius, -radius},
                    {0, radius, radius}, {0, -radius, radius}};
            for (int index = 0; index < 4; index++) {
                vertices.addVertex(pose, corners[index][0], corners[index][1], corners[index][2])
                        .setColor(-1)
                        .setUv(index < 2 ? 0f : 1f, index == 0 || index == 3 ? 1f : 0f)
                        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(state.lightCoords)
                        .setNormal(pose, 1f, 0f, 0f);
            }
        });
        transform.popPose();
    }

    private static void panel(State state, PoseStack transform, SubmitNodeCollector collector) {
        transform.pushPose();
        transform.translate(0.5, 0.5, 0.5);
        // Turns the panel so its button face follows the mount direction, then `spin` adds quarter
        // turns about the panel's own normal.
        switch (state.mount) {
            case DOWN -> transform.mulPose(Axis.ZP.rotationDegrees(180f));
            case EAST -> transform.mulPose(Axis.ZP.rotationDegrees(-90f));
            case WEST -> transform.mulPose(Axis.ZP.rotationDegrees(90f));
            case NORTH -> transform.mulPose(Axis.XP.rotationDegrees(-90f));
            case SOUTH -> transform.mulPose(Axis.XP.rotationDegrees(90f));
            default -> {}
        }
        transform.mulPose(Axis.YP.rotationDegrees(state.spin * 90));
        transform.translate(-0.5, -0.5, -0.5);
        // Only buttons whose signal bit is set get a lit overlay; button 0 is up, 1 is stop and 2
        // is down.
        boolean[] active = {state.up, state.stop, state.down};
        for (int index = 0; index < 3; index++) {
            if (!active[index]) continue;
            final int button = index;
            collector.submitCustomGeometry(transform, RenderTypes.entityCutout(
                    Identifier.fromNamespaceAndPath("clublights",
                            "textures/block/motor_button_" + button + "_lit.png")), (pose, vertices) -> {
                // Buttons step 2.85 pixels apart and are 2.2 pixels wide. For example, button 1
                // spans 6.55/16 to 8.75/16.
                float left = (3.7f + button * 2.85f) / 16f;
                float right = (5.9f + button * 2.85f) / 16f;
                float top = 0.15001875f;
                float closeZ = 0.25f;
                float farZ = 0.75f;
                float[][] corners = {{left, top, closeZ}, {left, top, farZ}, {right, top, farZ}, {right, top, closeZ}};
                for (int corner = 0; corner < 4; corner++) {
                    vertices.addVertex(pose, corners[corner][0], corners[corner][1], corners[corner][2])
                            .setColor(-1)
                            .setUv(corner < 2 ? 0f : 1f, corner == 0 || corner == 3 ? 0f : 1f)
                            .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0x00f000f0)
                            .setNormal(pose, 0f, 1f, 0f);
                }
            });
        }
        transform.popPose();
    }

    private static void chain(PoseStack transform, SubmitNodeCollector collector, Vec3 from, Vec3 to, int light) {
        Vec3 delta = to.subtract(from);
        double length = delta.length();
        // Chains shorter than 0.01 are skipped, which also keeps the later division by `length`
        // away from zero.
        if (length < 0.01) return;
        transform.pushPose();
        transform.translate(from.x, from.y, from.z);
        transform.mulPose(new Quaternionf().rotationTo(0f, 1f, 0f, (float) (delta.x / length),
                (float) (delta.y / length), (float) (delta.z / length)));
        collector.submitCustomGeometry(transform, RenderTypes.entityCutout(ConduitRenderer.TEX), (pose, vertices) -> {
            // The link count is rounded up, and the loop runs inclusively so links reach both
            // ends. Each link is clamped into [0, length], and one clamped to nothing is skipped.
            int links = (int) Math.ceil(length / RigChain.SPACING);
            for (int index = 0; index <= links; index++) {
                double center = RigChain.center(length, index);
                float start = (float) Math.max(0.0, center - 0.039);
                float finish = (float) Math.min(length, center + 0.039);
                if (finish <= start) continue;
                // Even links lie in the XY plane and odd links in the ZY plane, so neighbouring
                // links alternate orientation.
                boolean alongX = (index & 1) == 0;
                float outer = 0.029f;
                float thickness = 0.009f;
                if (alongX) {
                    ConduitRenderer.box(pose, vertices, -outer, start, -thickness, -outer + thickness, finish, thickness, 0xff89939c, light);
                    ConduitRenderer.box(pose, vertices, outer - thickness, start, -thickness, outer, finish, thickness, 0xff89939c, light);
                    // Each link is two side bars plus a lighter cap at each end, and each cap is
                    // capped at the link's clamped length.
                    ConduitRenderer.box(pose, vertices, -outer, start, -thickness, outer, Math.min(finish, start + thickness), thickness, 0xffbbc3cb, light);
                    ConduitRenderer.box(pose, vertices, -outer, Math.max(start, finish - thickness), -thickness, outer, finish, thickness, 0xffbbc3cb, light);
                } else {
                    ConduitRenderer.box(pose, vertices, -thickness, start, -outer, thickness, finish, -outer + thickness, 0xff89939c, light);
                    ConduitRenderer.box(pose, vertices, -thickness, start, outer - thickness, thickness, finish, outer, 0xff89939c, light);
                    ConduitRenderer.box(pose, vertices, -thickness, start, -outer, thickness, Math.min(finish, start + thickness), outer, 0xffbbc3cb, light);
                    ConduitRenderer.box(pose, vertices, -thickness, Math.max(start, finish - thickness), -outer, thickness, finish, outer, 0xffbbc3cb, light);
                }
            }
        });
        transform.popPose();
    }

    /**
     * Drawing continues while the motor block is off screen, because the chain and carried blocks
     * can reach well away from it.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return 160;
    }

    public AABB getRenderBoundingBox(MotorEntity motor) {
        // A box 100 blocks out from the motor is used for culling, so far-reaching chains and
        // children are not cut off.
        return new AABB(motor.getBlockPos()).inflate(100.0);
    }

    private record Lead(int lane, Vec3 end) {}

    private record Child(Vec3 offset, BlockModelRenderState model, BlockEntityRenderState dynamic) {}

    public static final class State extends BlockEntityRenderState {
        /**
         * Chain end relative to the motor corner; null means no chain, mount or leads are drawn.
         */
        Vec3 chainEnd;
        List<Lead> leads = List.of();
        Quaternionf loadRotation = new Quaternionf();
        Direction.Axis loadAxis = Direction.Axis.X;
        float fanAngle;
        boolean running;
        boolean powered;
        boolean upperTruss;
        int upperMask;
        Direction.Axis upperAxis;
        /**
         * Selects the drawing branch in `submit`: 0 is the hoist with fan and chain, 1 is the
         * lamp, and 2 is the button panel.
         */
        int kind;
        int spin;
        Direction mount;
        boolean up, down, stop, blink;
        /**
         * Identity until nodes exist; `submit` only reads it when there are children.
         */
        RigPose pose = RigPose.IDENTITY;
        /**
         * Motor block corner in world space, the origin for all offsets stored in this state.
         */
        Vec3 anchor = Vec3.ZERO;
        List<Child> children = List.of();
    }
}
