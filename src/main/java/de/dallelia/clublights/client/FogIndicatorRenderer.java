/*
 * Draws one tinted flat quad on powered switch block entities, but only when the block is an
 * effect panel or a fog switch. extractRenderState copies the block kind, mount face and spin into
 * State, along with a colour chosen from the entity's fogStatus. submit then rotates the pose to
 * match the mount face and spin and emits four full-bright vertices. The texture, quad size and
 * height all depend on whether the block is a panel.
 */
package de.dallelia.clublights.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import de.dallelia.clublights.ClubLights;
import de.dallelia.clublights.HeadBlock;
import de.dallelia.clublights.PoweredSwitchEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Fog status indicator drawn as a single tinted quad on fog switches and effect panels. */
public final class FogIndicatorRenderer
		implements BlockEntityRenderer<PoweredSwitchEntity, FogIndicatorRenderer.State> {
	static final Identifier TEX = Identifier.fromNamespaceAndPath("clublights", "textures/block/cable.png");

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	public void extractRenderState(PoweredSwitchEntity entity, State state, float partialTick, Vec3 cameraPos,
			ModelFeatureRenderer.CrumblingOverlay crumbling) {
		BlockEntityRenderer.super.extractRenderState(entity, state, partialTick, cameraPos, crumbling);
		BlockState blockState = entity.getBlockState();
		state.panel = blockState.is(ClubLights.EFFECT_PANEL.get());
		// For any other block, show is false and submit draws nothing.
		state.show = state.panel || blockState.is(ClubLights.FOG_SWITCH.get());
		// Both properties are read with getValue, so every block rendered here must carry
		// HeadBlock.MOUNT and SPIN.
		state.mount = blockState.getValue(HeadBlock.MOUNT);
		state.spin = blockState.getValue(HeadBlock.SPIN);
		// True during the first 10 ticks of each 20-tick cycle, so the colour toggles every half
		// second; it stays false while there is no level.
		boolean blink = entity.getLevel() != null && entity.getLevel().getGameTime() % 20 < 10;
		// Status 1 blinks between bright and dark red, 2 and 3 are fixed colours, and every other
		// value is grey.
		state.color = switch (entity.fogStatus) {
			case 1 -> blink ? 0xFFFF3030 : 0xFF522020;
			case 2 -> 0xFF30EF60;
			case 3 -> 0xFF258BFF;
			default -> 0xFF555C65;
		};
	}

	@Override
	public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
		if (!state.show)
			return;
		pose.pushPose();
		// Rotations are applied about the block centre by translating there and back; the default
		// case covers UP, which needs no rotation.
		pose.translate(0.5, 0.5, 0.5);
		switch (state.mount) {
			case DOWN -> pose.mulPose(Axis.ZP.rotationDegrees(180));
			case EAST -> pose.mulPose(Axis.ZP.rotationDegrees(-90));
			case WEST -> pose.mulPose(Axis.ZP.rotationDegrees(90));
			case NORTH -> pose.mulPose(Axis.XP.rotationDegrees(-90));
			case SOUTH -> pose.mulPose(Axis.XP.rotationDegrees(90));
			default -> {
			}
		}
		// Quarter turns about Y after the mount rotation, e.g. spin 3 gives 270°.
		pose.mulPose(Axis.YP.rotationDegrees(state.spin * 90));
		pose.translate(-0.5, -0.5, -0.5);
		collector.submitCustomGeometry(pose,
				RenderTypes.entityCutout(Identifier.fromNamespaceAndPath("clublights", state.panel
						? "textures/block/panel_1_0.png"
						: "textures/block/fog_button_false.png")),
				(last, vertices) -> {
					// Coordinates are in sixteenths of a block; the height is raised 0.0032/16
					// above 4/16 (or 2.4/16 for panels), so the quad lies just over a surface at
					// that height.
					float x0 = state.panel ? 6.55f / 16.0f : 4.0f / 16.0f;
					float x1 = state.panel ? 8.75f / 16.0f : 12.0f / 16.0f, z0 = 4.0f / 16.0f, z1 = 12.0f / 16.0f;
					float y = state.panel ? 2.4032f / 16.0f : 4.0032f / 16.0f;
					float[][] q = { { x0, y, z0 }, { x0, y, z1 }, { x1, y, z1 }, { x1, y, z0 } };
					// The UV corners (0,0), (0,1), (1,1), (1,0) map the whole texture; light
					// 0xF000F0 makes the quad full bright whatever its surroundings.
					for (int i = 0; i < 4; i++)
						vertices.addVertex(last, q[i][0], q[i][1], q[i][2]).setColor(state.color)
								.setUv(i < 2 ? 0 : 1, i == 0 || i == 3 ? 0 : 1).setOverlay(OverlayTexture.NO_OVERLAY)
								.setLight(0xF000F0).setNormal(last, 0, 1, 0);
				});
		pose.popPose();
	}

	/**
	 * Filled by extractRenderState and read only in submit.
	 */
	public static final class State extends BlockEntityRenderState {
		int color;
		int spin;
		boolean show;
		boolean panel;
		Direction mount;
	}
}
