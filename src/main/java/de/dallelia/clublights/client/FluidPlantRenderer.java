/*
 * Draws a fluid plant that spans several blocks: status switches, a filter column, a press loaded
 * with a pumpkin or seeds, a heated process stage, a mixing tank with a turning rotor, and input
 * and output canisters. extractRenderState copies progress counters, tank levels, items and an
 * active bitmask from the block entity into State; submit builds all geometry from State alone.
 * Geometry goes out in an opaque cutout pass, a translucent pass for fluid levels and a separate
 * cutout pass for the rotor. Active bits 1, 2, 4, 8 and 0x10 drive the filter, press, process,
 * mixing and canister-filling animations.
 */
package de.dallelia.clublights.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import de.dallelia.clublights.FluidPlantAnimation;
import de.dallelia.clublights.FluidPlantBlock;
import de.dallelia.clublights.FluidPlantEntity;
import de.dallelia.clublights.FogFluids;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.SimpleFluidContent;

public final class FluidPlantRenderer implements BlockEntityRenderer<FluidPlantEntity, FluidPlantRenderer.State> {
    @Override public State createRenderState() { return new State(); }
    /**
     * The geometry reaches several blocks past the entity's own block, so it is drawn even when
     * that block is out of view.
     */
    public boolean shouldRenderOffScreen() { return true; }

    @Override public void extractRenderState(FluidPlantEntity be, State state, float partialTick, Vec3 cameraPosition, ModelFeatureRenderer.CrumblingOverlay breakInfo) {
        BlockEntityRenderer.super.extractRenderState(be, state, partialTick, cameraPosition, breakInfo);
        state.facing = be.getBlockState().getValue(FluidPlantBlock.FACING); state.active = be.active; state.switches = be.switches;
        state.time = be.getLevel() == null ? 0 : be.getLevel().getGameTime() + partialTick;
        // Ticks since the entity's last sync, capped at 5; added to each running stage's counter
        // so animations keep moving between server updates.
        float sync = be.getLevel() == null ? 0 : Math.clamp(state.time - be.seen, 0, 5);
        // Each counter is divided by its stage length to give a fraction, e.g. pressProgress 20
        // with press active and 2.5 ticks since sync gives (20+2.5)/40 = 0.5625.
        state.filterProgress = (be.filterProgress + ((state.active & 1) != 0 ? sync : 0)) / 10F;
        state.press = (be.pressProgress + ((state.active & 2) != 0 ? sync : 0)) / 40F;
        state.process = (be.processProgress + ((state.active & 4) != 0 ? sync : 0)) / 60F;
        state.mix = (be.mixProgress + ((state.active & 8) != 0 ? sync : 0)) / 40F;
        for (int index = 0; index < 11; index++) state.level[index] = (float) be.amount(index) / FluidPlantEntity.CAPACITIES[index];
        state.filter = !be.filter.isEmpty(); state.wear = be.filter.getDamageValue(); state.temperature = be.temperature;
        state.pumpkin = !be.pumpkin.isEmpty(); state.seed = be.pumpkin.is(Items.PUMPKIN_SEEDS);
        state.input = !be.canister.isEmpty(); state.output = !be.output.isEmpty();
        ItemStack inputItem = be.workingCanister.isEmpty() ? be.canister : be.workingCanister;
        // This replaces the earlier input flag: a canister in the working slot counts as input
        // even when the canister slot is empty.
        state.input = !inputItem.isEmpty(); state.inCapacity = FogFluids.capacity(inputItem);
        // Without a working canister the stored fluid amount is shown; while filling, capacity
        // times the interpolated fraction clamped to 0..1, e.g. capacity 1000, fillProgress 30,
        // fillDuration 60 gives 500.
        state.inAmount = be.workingCanister.isEmpty()
                ? inputItem.getOrDefault(FogFluids.CONTENT.get(), SimpleFluidContent.EMPTY).getAmount()
                : (int) (state.inCapacity * Math.clamp((be.fillProgress + ((state.active & 0x10) != 0 ? sync : 0)) / be.fillDuration(), 0, 1));
        state.outAmount = be.output.getOrDefault(FogFluids.CONTENT.get(), SimpleFluidContent.EMPTY).getAmount(); state.variant = be.variant;
    }

    @Override public void submit(State state, PoseStack pose, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState) {
        pose.pushPose(); pose.translate(.5D, 0, .5D);
        // Rotates about the block centre to follow FACING: north 0, west 90, south 180, east 270
        // degrees.
        pose.mulPose(Axis.YP.rotationDegrees(state.facing == Direction.SOUTH ? 180 : state.facing == Direction.EAST ? 270
                : state.facing == Direction.WEST ? 90 : 0));
        pose.translate(-.5D, 0, -.5D);
        submitNodeCollector.submitCustomGeometry(pose, RenderTypes.entityCutout(ConduitRenderer.TEX), (entry, consumer) -> {
            float[] switchX = {.18F, 1.18F, 2.18F, 3.18F, 5.18F};
            // Bit i of switches lights lamp i green, otherwise red; light 0xF000F0 is full
            // brightness, so lamps glow regardless of world light.
            for (int index = 0; index < 5; index++) box(entry, consumer, switchX[index], 1.76F, .1F, switchX[index] + .09F, 1.84F, .12F,
                    (state.switches & (1 << index)) != 0 ? 0xFF42C58A : 0xFF793C3D, 0xF000F0);
            if (state.filter) {
                FabricationRenderer.cylinder(entry, consumer, .5F, .66F, .5F, .2F, .77F,
                        state.wear >= 2000 ? 0xFF78634A : 0xFFD1D7C7, state.lightCoords);
                for (float cap : new float[]{.65F, 1.43F}) FabricationRenderer.cylinder(entry, consumer, .5F, cap, .5F,
                        .23F, .06F, 0xFF39859F, state.lightCoords);
                for (int index = 0; index < 9; index++) {
                    float yy = .73F + index * .075F;
                    box(entry, consumer, .3F, yy, .29F, .7F, yy + .012F, .31F, 0xFF8D988C, state.lightCoords);
                }
            }
            if ((state.active & 1) != 0) for (int index = 0; index < 4; index++) {
                // Falling droplets while the filter stage runs.
                float droplet = 1.63F - ((state.time * .025F + index * .23F) % 1F) * 1.05F;
                box(entry, consumer, .47F, droplet, .48F, .53F, droplet + .05F, .54F, 0xFF56D5F5, 0xF000F0);
            }
            // Press stroke over one cycle, peaking halfway through.
            float pushStroke = (state.active & 2) != 0
                    ? (float) (.5D - .5D * Math.cos(Math.min(1, state.press) * Math.PI * 2D)) : 0;
            float plate = FluidPlantAnimation.plate((state.active & 2) != 0 ? state.press : 0F);
            box(entry, consumer, 1.16F, plate, .21F, 1.84F, plate + .1F, .79F, 0xFF88959F, state.lightCoords);
            box(entry, consumer, 1.46F, plate + .1F, .45F, 1.54F, 1.69F, .55F, 0xFFBBC4CA, state.lightCoords);
            if (state.pumpkin) {
                float resultRise = FluidPlantAnimation.height(plate, state.seed);
                box(entry, consumer, 1.28F, .81F, .3F, 1.72F, .81F + resultRise, .7F,
                        state.seed ? 0xFFA4AF62 : 0xFFD77B18, state.lightCoords);
                // Whole pumpkins get four darker stripes on the front face; seeds stay a plain
                // block.
                if (!state.seed) for (int index = 0; index < 4; index++) box(entry, consumer, 1.32F + index * .1F, .81F, .295F,
                        1.34F + index * .1F, .81F + resultRise, .3F, 0xFF9A4B12, state.lightCoords);
            }
            // pushStroke exceeds .5 only for press fractions between .25 and .75, so this
            // highlight shows during the middle half of each cycle.
            if ((state.active & 2) != 0 && pushStroke > .5F) box(entry, consumer, 1.48F, .47F, .45F, 1.52F, .79F, .5F,
                    0xFFF5BE3B, 0xF000F0);
            // Above 1200 the burner glows at full brightness; the heat marks below also need the
            // process stage running and at least 1800.
            int burnerColor = state.temperature > 1200 ? 0xFFFF9E32 : 0xFF7D4D36;
            for (int index = 0; index < 5; index++) box(entry, consumer, 2.19F, .38F + index * .05F, .18F, 2.81F,
                    .4F + index * .05F, .2F, burnerColor, state.temperature > 1200 ? 0xF000F0 : state.lightCoords);
            if ((state.active & 4) != 0 && state.temperature >= 1800) for (int index = 0; index < 5; index++) {
                // Heat marks rise .63 blocks from .69 at .018 per tick, looping every 35 ticks.
                float heat = .69F + ((state.time * .018F + index * .13F) % .63F);
                box(entry, consumer, 2.35F + index * .065F, heat, .4F, 2.38F + index * .065F, heat + .035F, .44F,
                        0xFFE9C368, 0xF000F0);
            }
            box(entry, consumer, 3.96F, .48F, .46F, 4.04F, 1.76F, .54F, 0xFFACB7BC, state.lightCoords);
            // The divisor is raised to at least 1 so a zero capacity cannot divide by zero;
            // canister clamps the fill to 0..1. Output is always drawn full.
            if (state.input) canister(entry, consumer, 5.58F, .18F, .24F, (float) state.inAmount / Math.max(1, state.inCapacity), state.lightCoords);
            if (state.output) canister(entry, consumer, 6.32F, .18F, .24F, 1, state.lightCoords);
            // Stream into the input canister while it is being filled.
            if ((state.active & 0x10) != 0 && state.input) box(entry, consumer, 5.86F, .8F, .49F, 5.89F, 1.27F, .52F,
                    0xFFE4CF82, 0xF000F0);
        });
        submitNodeCollector.submitCustomGeometry(pose, RenderTypes.entityTranslucent(ConduitRenderer.TEX), (entry, consumer) -> {
            // Each fluid height scales linearly with its tank's fraction and an empty tank draws
            // nothing; tanks 0 and 1 stack in the filter column, tank 4 lies under the mixing
            // tank.
            if (state.level[0] > 0) box(entry, consumer, .18F, .17F, .2F, .82F, .17F + .36F * state.level[0], .8F, 0xA83DB9E1, state.lightCoords);
            if (state.level[4] > 0) box(entry, consumer, 3.16F, .37F, .18F, 4.84F, .37F + .25F * state.level[4], .82F, 0x784DB9DC, state.lightCoords);
            if (state.level[1] > 0) box(entry, consumer, .18F, .55F, .2F, .82F, .55F + .1F * state.level[1], .8F, 0xA84DD8EC, state.lightCoords);
            if (state.level[2] > 0) box(entry, consumer, 1.18F, .17F, .2F, 1.82F, .17F + .35F * state.level[2], .8F, 0xB8E5B344, state.lightCoords);
            if (state.level[10] > 0) box(entry, consumer, 2.21F, .17F, .24F, 2.79F, .17F + .18F * state.level[10], .76F, 0xA84DB9DC, state.lightCoords);
            if (state.level[3] > 0) box(entry, consumer, 2.21F, .68F, .24F, 2.79F, .68F + .65F * state.level[3], .76F, 0xA8DFC66D, state.lightCoords);
            // The mixing tank shows the mean fraction of tanks 7, 8 and 9.
            float mixed = (state.level[7] + state.level[8] + state.level[9]) / 3F;
            if (mixed > 0 || (state.active & 8) != 0) {
                // While mixing, the surface keeps a minimum height and ripples.
                float wobble = (state.active & 8) != 0 ? (float) Math.sin(state.time * .3D) * .015F : 0;
                // E.g. mixed 0.2 gives a surface of .146 when idle but .3 while mixing; the wobble
                // is ±.015 with a period of about 21 ticks.
                float mixedSurface = (state.active & 8) != 0 ? Math.max(.3F, .73F * mixed) : .73F * mixed;
                box(entry, consumer, 3.16F, .63F, .18F, 4.84F, .63F + mixedSurface + wobble, .82F, 0x986CD1BD, state.lightCoords);
            }
        });
        // Layout x 4, the middle of the mixing tank, maps to -3 through the mirroring in box; the
        // rotor turns 14 degrees per tick while mixing and stands still otherwise.
        pose.pushPose(); pose.translate(-3D, .79D, .5D); pose.mulPose(Axis.YP.rotationDegrees((state.active & 8) != 0 ? state.time * 14 : 0));
        submitNodeCollector.submitCustomGeometry(pose, RenderTypes.entityCutout(ConduitRenderer.TEX), (entry, consumer) -> {
            for (float yy : new float[]{0, .27F}) {
                // Rotor bars skip the mirroring in box because they are placed in the rotor's own
                // frame.
                ConduitRenderer.box(entry, consumer, -.33F, yy, -.035F, .33F, yy + .06F, .035F, 0xFFB8C2C7, state.lightCoords);
                ConduitRenderer.box(entry, consumer, -.035F, yy, -.33F, .035F, yy + .06F, .33F, 0xFF8E9DA5, state.lightCoords);
            }
        });
        // Pops the rotor frame first, then the facing rotation pushed at the start.
        pose.popPose();
        pose.popPose();
    }

    private static void box(PoseStack.Pose entry, VertexConsumer consumer, float x1, float y1, float z1, float x2, float y2, float z2, int color, int light) {
        // Mirrors along X by mapping x to 1 - x and swapping the bounds so the first stays
        // smaller; layout x 2.19..2.81 lands at -1.81..-1.19.
        ConduitRenderer.box(entry, consumer, 1 - x2, y1, z1, 1 - x1, y2, z2, color, light);
    }

    /**
     * Draws a .55 by .6 by .52 body at (x, y, z) with a three-piece handle on top and a dark
     * window on the low-z face, filled upward by up to .39 blocks.
     */
    private static void canister(PoseStack.Pose entry, VertexConsumer consumer, float x, float y, float z, float fill, int light) {
        box(entry, consumer, x, y, z, x + .55F, y + .6F, z + .52F, 0xFF78828D, light);
        box(entry, consumer, x + .07F, y + .61F, z + .19F, x + .13F, y + .73F, z + .31F, 0xFFAAB4BD, light);
        box(entry, consumer, x + .13F, y + .69F, z + .19F, x + .39F, y + .74F, z + .31F, 0xFFAAB4BD, light);
        box(entry, consumer, x + .39F, y + .61F, z + .19F, x + .45F, y + .73F, z + .31F, 0xFFAAB4BD, light);
        box(entry, consumer, x + .08F, y + .08F, z - .006F, x + .47F, y + .49F, z, 0xFF273B46, light);
        if (fill > 0) box(entry, consumer, x + .09F, y + .09F, z - .009F, x + .46F, y + .09F + .39F * Math.clamp(fill, 0, 1), z - .005F, 0xFFDDC778, light);
    }

    /**
     * Written by extractRenderState and read by submit; level holds the eleven tank fractions and
     * active the stage bitmask.
     */
    public static final class State extends BlockEntityRenderState {
        Direction facing; float time, filterProgress, press, process, mix; float[] level = new float[11]; int active, switches, temperature, wear;
        boolean filter, pumpkin, seed, input, output; int inAmount, inCapacity, outAmount, variant;
    }
}
