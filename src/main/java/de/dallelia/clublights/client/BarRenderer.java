/*
 * Draws an LED bar block entity as eight flat coloured quads. extractRenderState runs first and
 * turns the entity's channel values into one packed opaque colour per segment, blending from the
 * previous values to the current ones and applying dimmer and shutter. submit then orients the
 * pose from the mount face and spin and emits the quads from that cached state. The State object
 * is the only data passed between the two steps.
 */
package de.dallelia.clublights.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import de.dallelia.clublights.BarEffects;
import de.dallelia.clublights.BarEntity;
import de.dallelia.clublights.HeadBlock;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Renders the LED bar as eight separately coloured segments.
    Colours come from BarEffects and fade in over two ticks after a change. */
public final class BarRenderer implements BlockEntityRenderer<BarEntity, BarRenderer.State> {
    /**
     * Texture bound for the quads; each segment's colour comes from its vertex colours.
     */
    private static final Identifier WHITE =
            Identifier.fromNamespaceAndPath("clublights", "textures/block/white.png");

    /** Local render state: pre-interpolated, pre-dimmed colour per segment, ready to draw. */
    public static final class State extends BlockEntityRenderState {
        /**
         * Face the bar is mounted on; UP needs no rotation in submit.
         */
        Direction mount = Direction.UP;
        int spin;
        /**
         * Packed ARGB per segment; index 0 is drawn at the lowest local x.
         */
        final int[] colors = new int[8];
    }

    @Override
    public State createRenderState() { return new State(); }

    @Override
    public void extractRenderState(BarEntity be, State state, float partialTicks, Vec3 cameraPos,
                                   ModelFeatureRenderer.CrumblingOverlay crumbling) {
        BlockEntityRenderer.super.extractRenderState(be, state, partialTicks, cameraPos, crumbling);
        Level level = be.getLevel();
        // Without a level there is no game time, so the state keeps its current mount, spin and
        // colours.
        if (level == null) return;
        state.mount = be.getBlockState().getValue(HeadBlock.MOUNT);
        state.spin = be.getBlockState().getValue(HeadBlock.SPIN);

        // Partial ticks give a fractional time, so fades and effects move between ticks.
        double now = level.getGameTime() + partialTicks;
        // Fade rises from 0 to 1 over two ticks after changedAt; for example, one tick after a
        // change the fade is 0.5.
        double fade = Math.clamp((now - be.changedAt) / 2.0, 0.0, 1.0);
        // Channel 0 scales brightness from 0 to 1; while the shutter is closed, dim is 0 and every
        // segment draws black.
        double dim = EffectsConfig.shutter(be.values[1], now) ? be.values[0] / 255.0 : 0.0;
        // Each 28-address block maps to a group of eight segments: address 1 gives offset 0,
        // address 29 gives offset 8.
        int offset = ((be.address - 1) / 28) * 8;
        for (int seg = 0; seg < 8; seg++) {
            int[] next = BarEffects.color(be.values, seg, offset, now);
            // The previous values are evaluated at the same time, so the fade blends between two
            // live effect colours.
            int[] prev = BarEffects.color(be.previous, seg, offset, now);
            int color = 0;
            for (int c = 0; c < 3; c++) {
                // Linear blend, then dim: prev 0, next 200, fade 0.5 and dim 1.0 give 100.
                int channel = (int) Math.round((prev[c] + (next[c] - prev[c]) * fade) * dim);
                // Shifting before each OR puts the first channel in bits 16-23 and the third in
                // bits 0-7.
                color = (color << 8) | Math.clamp(channel, 0, 255);
            }
            // Force opaque alpha.
            state.colors[seg] = 0xFF000000 | color;
        }
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector nodes,
                       CameraRenderState cameraState) {
        // The pose is pushed so these rotations stay local to this bar and is popped after the
        // quads are submitted.
        pose.pushPose();
        pose.translate(0.5, 0.5, 0.5);
        // Rotations pivot on the block centre; each mount face other than UP turns the local up
        // axis by a quarter or half turn.
        switch (state.mount) {
            case DOWN -> pose.mulPose(Axis.ZP.rotationDegrees(180));
            case EAST -> pose.mulPose(Axis.ZP.rotationDegrees(-90));
            case WEST -> pose.mulPose(Axis.ZP.rotationDegrees(90));
            case NORTH -> pose.mulPose(Axis.XP.rotationDegrees(-90));
            case SOUTH -> pose.mulPose(Axis.XP.rotationDegrees(90));
            default -> { }
        }
        // Spin adds quarter turns about the rotated vertical axis, so spin 3 gives 270 degrees.
        pose.mulPose(Axis.YP.rotationDegrees(state.spin * 90));
        nodes.submitCustomGeometry(pose, RenderTypes.beaconBeam(WHITE, false), (entry, consumer) -> {
            for (int seg = 0; seg < 8; seg++) {
                // Segments are 0.095 wide with 0.018 gaps: segment 0 spans -0.445 to -0.35 and
                // segment 7 spans 0.346 to 0.441.
                float x0 = -0.445f + seg * 0.113f;
                float x1 = x0 + 0.095f;
                // All quads lie in one plane 0.2585 below the centre and are 0.21 deep.
                float g0 = -0.105f, g1 = 0.105f, y = -0.2585f;
                int color = state.colors[seg];
                vertex(entry, consumer, x0, y, g0, color, 0f, 0f);
                vertex(entry, consumer, x0, y, g1, color, 0f, 1f);
                // The x1 edge is 8% and 4% darker, which gives a slight gradient across each
                // segment.
                vertex(entry, consumer, x1, y, g1, shade(color, 0.92), 1f, 1f);
                vertex(entry, consumer, x1, y, g0, shade(color, 0.96), 1f, 0f);
            }
        });
        pose.popPose();
    }

    private static int shade(int color, double factor) {
        // Scales each RGB channel by factor with truncation and forces full alpha, so a channel of
        // 200 at 0.92 becomes 184.
        return 0xFF000000
                | ((int) (((color >> 16) & 0xFF) * factor) << 16)
                | ((int) (((color >> 8) & 0xFF) * factor) << 8)
                | (int) ((color & 0xFF) * factor);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer consumer,
                               float x, float y, float z, int color, float u, float v) {
        // 0x00F000F0 is the full-bright packed light, so segments ignore world lighting; the
        // normal points along local up.
        consumer.addVertex(pose, x, y, z)
                .setColor(color)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0x00F000F0)
                .setNormal(pose, 0f, 1f, 0f);
    }

    @Override
    public int getViewDistance() {
        // Distance in blocks beyond which the bar is not rendered.
        return 80;
    }
}
