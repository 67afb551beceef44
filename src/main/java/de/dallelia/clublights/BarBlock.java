/*
 * Block for the eight-cell LED bar. It reuses the head fixture's MOUNT and SPIN properties to size
 * its hit box and hands all server ticking to HeadEntity.serverTick, while its block entity is a
 * BarEntity. The shape is recomputed on each query from the rotated corner points.
 */
package de.dallelia.clublights;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Horizontal LED light bar fixture. */
public final class BarBlock extends HeadBlock {
	/**
	 * Codec required by the block registry, built from the properties constructor.
	 */
	public static final MapCodec<BarBlock> CODEC = simpleCodec(BarBlock::new);

	public BarBlock(Properties properties) {
		super(properties);
	}

	@Override
	protected MapCodec<BarBlock> codec() {
		return CODEC;
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
		return new BarEntity(position, state);
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level,
			BlockPos position, CollisionContext context) {
		// The bar's box sits off-centre in the block, so the code rotates its eight corners rather
		// than the box. The corners span x ±0.48, y from -0.47 to -0.26 and z ±0.14 around the
		// block centre.
		VoxelShape shape = Shapes.empty();
		for (int x = 0; x < 2; x++) {
			for (int y = 0; y < 2; y++) {
				for (int z = 0; z < 2; z++) {
					var point = HeadMount.rotate(state.getValue(MOUNT), state.getValue(SPIN),
							new Vec3(
									x == 0 ? -0.48 : 0.48, y == 0 ? -0.47 : -0.26,
									z == 0 ? -0.14 : 0.14)).add(0.5, 0.5, 0.5);
					// Each rotated corner becomes a tiny box so that the union's bounds cover all
					// eight points.
					shape = Shapes.or(shape, Shapes.box(point.x - .001, point.y - .001,
							point.z - .001, point.x + .001, point.y + .001, point.z + .001));
				}
			}
		}
		// The bounds of the union give the smallest axis-aligned box around the rotated bar.
		return Shapes.box(shape.bounds().minX, shape.bounds().minY, shape.bounds().minZ,
				shape.bounds().maxX, shape.bounds().maxY, shape.bounds().maxZ);
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
			BlockEntityType<T> type) {
		// Only the server ticks; a BarEntity ticks as the HeadEntity it extends.
		return level.isClientSide() ? null : createTickerHelper(type,
				ClubLights.BAR_ENTITY.get(), (tickLevel, pos, tickState, entity) ->
						HeadEntity.serverTick(tickLevel, pos, tickState, entity));
	}

}
