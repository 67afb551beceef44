/*
 * Draws a small housing and a pivoting indicator for fog block entities. extractRenderState keeps
 * one LaserMotion per entity and samples it with a target of 18 when the cycle is enabled or -18
 * otherwise, turning the result into an angle; it also sets lit only when the cycle is enabled and
 * there is supply. submit turns the model to the block's facing, draws two boxes through
 * ConduitRenderer.box, and then draws the indicator box rotated about X by that angle.
 */
package de.dallelia.clublights.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import de.dallelia.clublights.FogBlock;
import de.dallelia.clublights.FogEntity;
import de.dallelia.clublights.LaserMotion;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

/** Visual fog-status head animating between off and maximum position. */
public final class FogMachineRenderer implements BlockEntityRenderer<FogEntity, FogMachineRenderer.State> {
	/**
	 * Weak keys keep motion state across frames without holding an entity once nothing else
	 * references it.
	 */
	private final Map<FogEntity, LaserMotion> motion = new WeakHashMap<>();
	static final Identifier TEX = Identifier.fromNamespaceAndPath("clublights", "textures/block/cable.png");

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	public void extractRenderState(FogEntity entity, State state, float partialTick, Vec3 cameraPos,
			ModelFeatureRenderer.CrumblingOverlay crumbling) {
		BlockEntityRenderer.super.extractRenderState(entity, state, partialTick, cameraPos, crumbling);
		state.facing = entity.getBlockState().getValue(FogBlock.FACING);
		var laser = motion.computeIfAbsent(entity, e -> new LaserMotion());
		// nanoTime / 50,000,000 counts 50 ms steps, so one second advances the sample time by
		// 20.0.
		state.angle = (float) laser.sample(entity.cycle.enabled ? 18.0 : -18.0, System.nanoTime() / 50_000_000.0);
		state.lit = entity.cycle.enabled && entity.hasSupply;
	}

	@Override
	public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
		pose.pushPose();
		pose.translate(0.5, 0, 0.5);
		// SOUTH turns 180°, EAST 270° and WEST 90°; NORTH and any other facing stay at 0.
		pose.mulPose(Axis.YP.rotationDegrees(state.facing == Direction.SOUTH ? 180
				: state.facing == Direction.EAST ? 270 : state.facing == Direction.WEST ? 90 : 0));
		pose.translate(-0.5, 0, -0.5);
		collector.submitCustomGeometry(pose, RenderTypes.entityCutout(TEX), (last, vertices) -> {
			// Two overlapping boxes in different shades, with coordinates in sixteenths of a
			// block.
			ConduitRenderer.box(last, vertices, 10.56f / 16f, 3.04f / 16f, 15.008f / 16f, 13.12f / 16f, 6.4f / 16f,
					15.488f / 16f, 0xFF10151A, state.lightCoords);
			ConduitRenderer.box(last, vertices, 10.88f / 16f, 3.36f / 16f, 15.472f / 16f, 12.8f / 16f, 6.08f / 16f,
					15.6f / 16f, 0xFF353B44, state.lightCoords);
		});
		pose.pushPose();
		// Moves to the pivot point; the nested push keeps this rotation off the housing, and the
		// two pops below undo both pushes.
		pose.translate(11.84 / 16.0, 4.72 / 16.0, 15.68 / 16.0);
		pose.mulPose(Axis.XP.rotationDegrees(state.angle));
		collector.submitCustomGeometry(pose, RenderTypes.entityCutout(TEX), (last, vertices) -> ConduitRenderer.box(
				last, vertices, -0.752f / 16f, -1.168f / 16f, -0.16f / 16f, 0.752f / 16f, 1.168f / 16f, 0.4f / 16f,
				state.lit ? 0xFFFF2525 : 0xFF571D20, state.lit ? 0xF000F0 : state.lightCoords));
		pose.popPose();
		pose.popPose();
	}

	public static final class State extends BlockEntityRenderState {
		Direction facing;
		float angle;
		boolean lit;
	}

}
