/*
 * Draws a laser fixture's beams as thin, fully lit ribbons. extractRenderState reads the fixture's
 * channel values and smooths aim, width and range through per-fixture motion filters. It then
 * builds ray directions from the pattern and ray-casts each ray against the world, so beams stop
 * at blocks, storing hit points relative to the block corner. submit turns those end points into
 * crossed quads and, for patterns, joins neighbouring ends into an outline. An empty ends array
 * tells submit to draw nothing.
 */
package de.dallelia.clublights.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import de.dallelia.clublights.HeadBlock;
import de.dallelia.clublights.HeadMount;
import de.dallelia.clublights.LaserColors;
import de.dallelia.clublights.LaserEntity;
import de.dallelia.clublights.LaserMath;
import de.dallelia.clublights.LaserMotion;
import de.dallelia.clublights.LaserPatterns;
import de.dallelia.clublights.RigPose;
import de.dallelia.clublights.RigRuntime;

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

public final class LaserRenderer implements BlockEntityRenderer<LaserEntity, LaserRenderer.State> {
	/**
	 * Filters are kept per fixture; the weak keys let an entry be dropped once the fixture is no
	 * longer referenced elsewhere.
	 */
	private final Map<LaserEntity, LaserMotion[]> motion = new WeakHashMap<>();
	private static final Identifier WHITE = Identifier.fromNamespaceAndPath(
			"clublights", "textures/block/white.png");

	/**
	 * Filled by extractRenderState and read by submit; from and ends are relative to the block's
	 * lower corner, and colors holds one ARGB value per ray.
	 */
	public static final class State extends BlockEntityRenderState {
		Vec3 from = Vec3.ZERO;
		Vec3[] ends = new Vec3[0];
		int color, pattern;
		int[] colors = new int[0];
	}

	@Override
	public State createRenderState() { return new State(); }

	@Override
	public void extractRenderState(LaserEntity laser, State state, float partial, Vec3 camera,
			ModelFeatureRenderer.CrumblingOverlay overlay) {
		BlockEntityRenderer.super.extractRenderState(laser, state, partial, camera, overlay);
		// Clearing ends first makes every early return below draw nothing.
		state.ends = new Vec3[0];
		if (laser.getLevel() == null || !EffectsConfig.beam(Vec3.atCenterOf(laser.getBlockPos()),
				camera, LaserMath.range(laser.values[8]) + 2)) return;
		double tick = laser.getLevel().getGameTime() + partial;
		// Wall-clock time in 50 ms steps for motion smoothing
		double motionTick = System.nanoTime() / 50_000_000.0;
		// Five filters in fixed order: pan, tilt, roll, width, range.
		LaserMotion[] filters = motion.computeIfAbsent(laser, k -> new LaserMotion[] {
			new LaserMotion(), new LaserMotion(), new LaserMotion(),
			new LaserMotion(), new LaserMotion()
		});
		// Filters are sampled before the off checks below, so they keep following the channels
		// while the beam is dark; clamping comes after smoothing: pan and tilt to ±70, roll to
		// ±90, width to 0..255, range to 0..128.
		double pan = filters[0].sample(LaserMath.aimAngle(laser.values[4]), motionTick);
		double tilt = filters[1].sample(LaserMath.aimAngle(laser.values[5]), motionTick);
		double roll = filters[2].sample(LaserMath.angle(laser.values[7]), motionTick);
		double width = Math.clamp(filters[3].sample(laser.values[6], motionTick), 0, 255);
		double range = Math.clamp(filters[4].sample(LaserMath.range(laser.values[8]),
			motionTick), 0, 128);
		pan = Math.clamp(pan, -70, 70);
		tilt = Math.clamp(tilt, -70, 70);
		roll = Math.clamp(roll, -90, 90);
		// No beam when channel 0 or the range channel 8 is zero, or when the shutter check on
		// channel 9 fails at this tick.
		if (laser.values[0] == 0 || laser.values[8] == 0
				|| !EffectsConfig.shutter(laser.values[9], tick)) return;
		// Channels 1 to 3 form the RGB bytes; channel 0 scaled by 0.8 becomes alpha, so 255 gives
		// 204 (0xCC) in the top byte.
		int rgb = laser.values[1] << 16 | laser.values[2] << 8 | laser.values[3];
		if (rgb == 0) return;
		state.color = Math.round(laser.values[0] * .8f) << 24 | rgb;
		Direction mount = laser.getBlockState().getValue(HeadBlock.MOUNT);
		int spin = laser.getBlockState().getValue(HeadBlock.SPIN);
		// The origin offset stays block-relative in the state, while the world position is passed
		// through the rig pose so ray-casting starts where the rig holds the fixture.
		state.from = LaserMath.origin(mount, spin);
		Vec3 origin = Vec3.atLowerCornerOf(laser.getBlockPos());
		Vec3 from = origin.add(state.from);
		RigPose rig = RigRuntime.pose(laser.getLevel(), laser.getBlockPos(), partial);
		from = rig.point(from);
		state.pattern = LaserPatterns.pattern(laser.values[11]);
		// Channel 11 selects pattern and colour mode, and a value of 128 or more sets the last
		// flag; channel 10 gives the ray count.
		Vec3[] rays = LaserPatterns.rays(state.pattern, pan, tilt, width, roll,
			LaserMath.rayCount(laser.values[10]), laser.values[11] >= 128);
		// Rays are turned from the fixture's own frame into the block's mount and spin
		// orientation.
		for (int i = 0; i < rays.length; i++) rays[i] = HeadMount.rotate(mount, spin, rays[i]);
		state.ends = new Vec3[rays.length];
		state.colors = new int[rays.length];
		for (int i = 0; i < rays.length; i++)
			state.colors[i] = LaserColors.sample(state.color,
				LaserPatterns.colorMode(laser.values[11]), i, rays.length);
		for (int i = 0; i < state.ends.length; i++) {
			// Each ray is turned by the rig, scaled to the smoothed range and clipped against
			// collision shapes, ignoring fluids.
			Vec3 target = from.add(rig.direction(rays[i]).scale(range));
			// The laser's own block does not stop its beams
			ClipContext clip = new ClipContext(from, target, ClipContext.Block.COLLIDER,
					ClipContext.Fluid.NONE, CollisionContext.empty()) {
				@Override
				public VoxelShape getBlockShape(BlockState s, BlockGetter l, BlockPos p) {
					return p.equals(laser.getBlockPos()) ? Shapes.empty()
							: super.getBlockShape(s, l, p);
				}
			};
			// The hit point is mapped back through the rig inverse and made relative to the block
			// corner, the same space as state.from.
			state.ends[i] = rig.inverse(laser.getLevel().clip(clip).getLocation()).subtract(origin);
		}
	}

	@Override
	public void submit(State s, PoseStack stack, SubmitNodeCollector collector,
			CameraRenderState camera) {
		if (s.ends.length == 0) return;
		collector.submitCustomGeometry(stack, RenderTypes.beaconBeam(WHITE, true), (pose, v) -> {
			// With a pattern above 0, consecutive end points are joined in a closed loop, the last
			// linking back to the first.
			if (s.pattern > 0) for (int i = 0; i < s.ends.length; i++) {
				Vec3 a = s.ends[i], b = s.ends[(i + 1) % s.ends.length];
				// Segments shorter than about 3e-5 are skipped because their direction cannot be
				// normalized.
				Vec3 d = b.subtract(a); if (d.lengthSqr() < 1e-9) continue;
				// The side vector crosses the segment with the Y axis, or with X when the segment
				// is within about 18 degrees of vertical, since crossing nearly parallel vectors
				// gives almost zero.
				Vec3 side = d.normalize().cross(Math.abs(d.normalize().y) > .95 ? new Vec3(1, 0, 0)
					: new Vec3(0, 1, 0)).normalize().scale(.018);
				quad(pose, v, a, b, side, s.colors[i], s.colors[(i + 1) % s.ends.length]);
				// A second quad at 90 degrees about the segment makes a cross-shaped ribbon
				// visible from any side; outlines use half-width 0.018, beams 0.012.
				quad(pose, v, a, b, d.normalize().cross(side), s.colors[i], s.colors[(i + 1) % s.ends.length]);
			}
			for (int i = 0; i < s.ends.length; i++) {
				Vec3 end = s.ends[i], direction = end.subtract(s.from).normalize();
				Vec3 side = direction.cross(Math.abs(direction.y) > .95 ? new Vec3(1, 0, 0)
					: new Vec3(0, 1, 0)).normalize().scale(.012);
				quad(pose, v, s.from, end, side, s.colors[i], s.colors[i]);
				quad(pose, v, s.from, end, direction.cross(side), s.colors[i], s.colors[i]);
			}
		});
	}

	/**
	 * Emits the quad twice with opposite winding so both faces draw; colour runs from ca at a to
	 * cb at b.
	 */
	private static void quad(PoseStack.Pose p, VertexConsumer v, Vec3 a, Vec3 b, Vec3 side, int ca, int cb) {
		vertex(p, v, a.add(side), ca); vertex(p, v, b.add(side), cb);
		vertex(p, v, b.subtract(side), cb); vertex(p, v, a.subtract(side), ca);
		vertex(p, v, a.subtract(side), ca); vertex(p, v, b.subtract(side), cb);
		vertex(p, v, b.add(side), cb); vertex(p, v, a.add(side), ca);
	}

	private static void vertex(PoseStack.Pose p, VertexConsumer v, Vec3 pos, int color) {
		// The maximum packed light 0xf000f0 keeps beams fully lit in darkness, and a fixed UV on
		// the white texture leaves the vertex colour to set the look.
		v.addVertex(p, (float) pos.x, (float) pos.y, (float) pos.z).setColor(color)
				.setUv(0, 0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xf000f0)
				.setNormal(p, 0, 1, 0);
	}

	@Override
	public boolean shouldRenderOffScreen() { return true; }

	@Override
	public int getViewDistance() { return 160; }

	@Override
	public AABB getRenderBoundingBox(LaserEntity l) { return new AABB(l.getBlockPos()).inflate(129); }
}
