/*
 * Draws moving parts for machine kinds 0 to 3 on top of their block. extractRenderState copies
 * energy, running and power flags, facing and an interpolated progress fraction from the block
 * entity into State. submit then rotates the pose to the facing and emits geometry chosen by kind,
 * built with box, cylinder and ring, which all emit quads through face. Kinds above 3 draw
 * nothing.
 */
package de.dallelia.clublights.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import de.dallelia.clublights.FabricationAnimation;
import de.dallelia.clublights.UtilityEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

/** Draws the animated parts of the fabrication machines as custom geometry. */
public final class FabricationRenderer implements BlockEntityRenderer<UtilityEntity, FabricationRenderer.State> {
    /**
     * Every shape uses this texture stretched over each quad and tinted by the vertex colour.
     */
    private static final Identifier TEX = Identifier.fromNamespaceAndPath("clublights", "textures/block/cable.png");

    public static final class State extends BlockEntityRenderState {
        int kind;
        float progress, energy;
        boolean working, powered, material, output;
        Direction facing;
    }

    @Override public State createRenderState() { return new State(); }
    @Override public void extractRenderState(UtilityEntity e, State s, float partial, Vec3 camera, ModelFeatureRenderer.CrumblingOverlay crumbling) {
        BlockEntityRenderer.super.extractRenderState(e, s, partial, camera, crumbling);
        // Fraction of stored energy, from 0 to 1, which sets the length of the energy bars.
        s.energy = (float) e.power.getAmountAsInt() / e.power.getCapacityAsInt();
        s.kind = e.kind();
        s.working = e.running;
        s.powered = e.power.powered;
        s.facing = e.getBlockState().getValue(BlockStateProperties.HORIZONTAL_FACING);
        // Ticks since the last client progress update, including the partial tick, capped at 5.
        // This keeps the animation moving between updates without running far ahead; it stays 0
        // when the machine is idle or unpowered.
        double elapsed = e.running && e.power.powered && e.getLevel() != null
                ? Math.clamp(e.getLevel().getGameTime() + partial - e.clientProgressSeen, 0f, 5f) : 0;
        // For example, progress 40 plus elapsed 2.5 over duration 100 gives 0.425.
        s.progress = (float) Math.clamp((e.progress + elapsed) / e.duration(), 0, 1);
        s.material = e.running || !e.inputA.isEmpty();
        s.output = !e.output.isEmpty();
    }

    @Override public void submit(State s, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        if (s.kind > 3) return;
        pose.pushPose();
        // Moving to the block centre before rotating about Y and back afterwards turns
        // north-facing geometry in place. South is 180 degrees, east 270, west 90 and anything
        // else 0.
        pose.translate(0.5, 0, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(s.facing == Direction.SOUTH ? 180 : s.facing == Direction.EAST ? 270 : s.facing == Direction.WEST ? 90 : 0));
        pose.translate(-0.5, 0, -0.5);
        collector.submitCustomGeometry(pose, RenderTypes.entityCutout(TEX), (p, v) -> {
            if (s.kind >= 2) {
                if (s.kind == 3) {
                    box(p, v, .25f, .18f, .117f, .72f, .21f, .122f, -15458008, s.lightCoords); // simple housing
                    // The bar sits just outside the housing on its low-z side and grows from .25
                    // to .72 as energy goes from 0 to 1. It uses the fixed light 0xF000F0 instead
                    // of the block's light, unlike the housing.
                    box(p, v, .25f, .18f, .113f, .25f + s.energy * .47f, .21f, .117f, -11674947, 0xF000F0);
                    return;
                }
                box(p, v, .58f, .56f, .057f, .80f, .58f, .061f, -15392216, s.lightCoords); // compact cutter housing
                box(p, v, .58f, .56f, .053f, .58f + s.energy * .22f, .58f, .057f, -11674947, 0xF000F0);
                box(p, v, .64f, .32f, .053f, .69f, .35f, .061f, s.powered ? -10033750 : -13680324, 0xF000F0);
                return;
            }
            // Three colours: one for running and powered, one for running without power, and one
            // for idle.
            int lamp = s.working ? (s.powered ? -11078223 : -23228) : -13350075;
            box(p, v, .75f, .25f, .105f, .79f, .29f, .115f, lamp, 0xF000F0); // status light
            if (s.kind == 1) {
                float travel = s.working ? (float) FabricationAnimation.pressTravel(s.progress) : 0;
                // Full travel of 1 lowers the head from .78 to .32. The rod starts just above the
                // head with height .94 - y - .065, so its top stays at .94.
                float y = .78f - travel * .46f;
                cylinder(p, v, .5f, y, .46f, .305f, .065f, -8484459, s.lightCoords);
                cylinder(p, v, .5f, y + .065f, .46f, .052f, .94f - y - .065f, -3747881, s.lightCoords);
                cylinder(p, v, .5f, .255f, .46f, .320f, .03f, -10260100, s.lightCoords);
                if (s.material || s.output) {
                    // The disc slides up to .27 toward lower z. It moves fully when output is
                    // present, by outputTravel while working, and otherwise stays at .46.
                    float z = .46f - (s.output ? .27f : s.working ? (float) FabricationAnimation.outputTravel(s.progress) * .27f : 0);
                    cylinder(p, v, .5f, .287f, z, .275f, .022f, -15657701, s.lightCoords);
                    cylinder(p, v, .5f, .311f, z, .082f, .003f, s.output ? -13450820 : -12498607, s.lightCoords);
                    // Six thin rings with radii from .120 to .240 in steps of .024.
                    for (int ring = 0; ring < 6; ring++) ring(p, v, .5f, .312f, z, .120f + ring * .024f, -14077894, s.lightCoords);
                }
            } else {
                cylinder(p, v, .5f, .49f, .51f, .260f, .045f, -9799804, s.lightCoords);
                cylinder(p, v, .5f, .535f, .510f, .042f, .17f, -5392190, s.lightCoords);
                if (s.material) for (int i = 0; i < 10; i++) {
                    // Ten pieces are evenly spaced at radius .18. Adding 12π over progress 0 to 1
                    // gives six full turns, and the colours alternate by index.
                    double angle = i * Math.PI * 2 / 10 + s.progress * Math.PI * 12;
                    float x = .5f + (float) Math.cos(angle) * .18f, z = .51f + (float) Math.sin(angle) * .18f;
                    box(p, v, x - .028f, .54f, z - .028f, x + .028f, .575f, z + .028f, i % 2 == 0 ? -14143691 : -9206945, s.lightCoords);
                }
                if (s.output) cylinder(p, v, .5f, .255f, .160f, .210f, .018f, -15262944, s.lightCoords);
            }
        });
        // Second pass for kind 0. Its own push and pop keep the blade spin, six turns (2160
        // degrees) over a full job like the orbit above, out of the outer transform.
        if (s.kind == 0) {
            pose.pushPose();
            pose.translate(0.5, .56, .51);
            pose.mulPose(Axis.YP.rotationDegrees(s.working ? s.progress * 2160 : 0));
            collector.submitCustomGeometry(pose, RenderTypes.entityCutout(TEX), (p, v) -> {
                box(p, v, -.22f,0,-.03f,.22f,.028f,.03f,-4274482, s.lightCoords);
                box(p, v, -.03f,0,-.22f,.03f,.028f,.22f,-4274482, s.lightCoords);
            });
            pose.popPose();
        }
        pose.popPose();
    }

    /**
     * Draws 32 segments from y up to y+height. Each segment adds a side quad with its normal at
     * the mid-angle, plus top and bottom triangles written as quads whose first and last corners
     * are both the centre; the bottom corners run in reverse order so it faces down.
     */
    static void cylinder(PoseStack.Pose p, VertexConsumer v, float x, float y, float z, float radius, float height, int color, int light) {
        int segments = 32;
        for (int i = 0; i < segments; i++) {
            double a = i * Math.PI * 2 / segments, b = (i + 1) * Math.PI * 2 / segments;
            float ax = x + (float) Math.cos(a) * radius, az = z + (float) Math.sin(a) * radius;
            float bx = x + (float) Math.cos(b) * radius, bz = z + (float) Math.sin(b) * radius;
            face(p, v, new float[][]{{ax,y,az},{ax,y+height,az},{bx,y+height,bz},{bx,y,bz}}, color, light, (float) Math.cos((a+b)/2), 0, (float) Math.sin((a+b)/2));
            face(p, v, new float[][]{{x,y+height,z},{bx,y+height,bz},{ax,y+height,az},{x,y+height,z}}, color, light, 0, 1, 0);
            face(p, v, new float[][]{{x,y,z},{ax,y,az},{bx,y,bz},{x,y,z}}, color, light, 0, -1, 0);
        }
    }

    /**
     * Flat annulus .002 wide at height y, facing up, drawn in 32 segments.
     */
    static void ring(PoseStack.Pose p, VertexConsumer v, float x, float y, float z, float radius, int color, int light) {
        int segments = 32;
        for (int i = 0; i < segments; i++) {
            double a = i * Math.PI * 2 / segments, b = (i + 1) * Math.PI * 2 / segments;
            face(p,v,new float[][]{{x+(float)Math.cos(a)*radius,y,z+(float)Math.sin(a)*radius},
                {x+(float)Math.cos(b)*radius,y,z+(float)Math.sin(b)*radius},
                {x+(float)Math.cos(b)*(radius+.002f),y,z+(float)Math.sin(b)*(radius+.002f)},
                {x+(float)Math.cos(a)*(radius+.002f),y,z+(float)Math.sin(a)*(radius+.002f)}}, color, light, 0,1,0);
        }
    }

    /**
     * q holds the 8 corners, f lists the four corner indices of each face, and n holds the
     * matching outward normal in the same order.
     */
    static void box(PoseStack.Pose p, VertexConsumer v, float x, float y, float z, float X, float Y, float Z, int color, int light) {
        float[][] q = {{x,y,z},{X,y,z},{X,Y,z},{x,Y,z},{x,y,Z},{X,y,Z},{X,Y,Z},{x,Y,Z}};
        int[][] f = {{0,3,2,1},{4,5,6,7},{0,4,7,3},{1,2,6,5},{3,7,6,2},{0,1,5,4}};
        float[][] n = {{0,0,-1},{0,0,1},{-1,0,0},{1,0,0},{0,1,0},{0,-1,0}};
        for (int j = 0; j < 6; j++) face(p, v, new float[][]{q[f[j][0]],q[f[j][1]],q[f[j][2]],q[f[j][3]]}, color, light, n[j][0], n[j][1], n[j][2]);
    }

    /**
     * Emits the quad's four corners with UVs (0,0), (1,0), (1,1), (0,1), so the whole texture maps
     * onto every quad. Each quad gets no overlay and a single normal.
     */
    private static void face(PoseStack.Pose p, VertexConsumer v, float[][] q, int color, int light, float nx, float ny, float nz) {
        for (int i = 0; i < 4; i++) v.addVertex(p, q[i][0], q[i][1], q[i][2]).setColor(color)
                .setUv(i == 0 || i == 3 ? 0 : 1, i < 2 ? 0 : 1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                .setNormal(p, nx, ny, nz);
    }
}
