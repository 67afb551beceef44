/*
 * Defines an attachable head block whose state pairs the clicked face (MOUNT) with a spin index
 * (SPIN), both chosen at placement from that face and the placer's eye offset through
 * HeadMount.spinFor. Rotation and mirroring transform the current front direction together with
 * the mount and then recompute the spin, so the aim follows the block. The collision shape depends
 * only on the mount. The block creates a HeadEntity and gives only the server a ticker, which
 * forwards to HeadEntity.serverTick.
 */
package de.dallelia.clublights;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class HeadBlock extends BaseEntityBlock {
	public static final MapCodec<HeadBlock> CODEC = simpleCodec(HeadBlock::new);
	/**
	 * Spin index from 0 to 3; HeadMount.frontDirection combines it with MOUNT to get the fixture's
	 * front direction.
	 */
	public static final net.minecraft.world.level.block.state.properties.IntegerProperty SPIN =
			net.minecraft.world.level.block.state.properties.IntegerProperty.create("spin", 0, 3);
	/**
	 * Reuses the six-way vanilla FACING property to hold the face that was clicked at placement.
	 */
	public static final EnumProperty<Direction> MOUNT = BlockStateProperties.FACING;

	public HeadBlock(Properties properties) {
		super(properties);
		// New states start standing on a floor (UP) with spin 0.
		registerDefaultState(stateDefinition.any().setValue(MOUNT, Direction.UP).setValue(SPIN, 0));
	}

	@Override
	protected void createBlockStateDefinition(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(MOUNT, SPIN);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// Clicking the top of a block gives UP, and the UP shape then rests on the bottom of the
		// cell.
		Direction mount = context.getClickedFace();
		// Without a player the offset is the zero vector, and the resulting spin is whatever
		// HeadMount.spinFor returns for it.
		Vec3 toward = context.getPlayer() == null ? Vec3.ZERO
				: context.getPlayer().getEyePosition().subtract(Vec3.atCenterOf(context.getClickedPos()));
		return defaultBlockState().setValue(MOUNT, mount).setValue(SPIN, HeadMount.spinFor(mount, toward));
	}

	/** Turns both the physical bracket direction and the local aiming frame together. */
	@Override
	protected BlockState rotate(BlockState state, Rotation rotation) {
		// The front is computed from the old mount and spin before either changes, then spinFor
		// finds the spin in the new mount frame that matches it. Rotating only MOUNT would leave
		// SPIN relative to the old frame and swing the aim.
		Direction mount = rotation.rotate(state.getValue(MOUNT));
		Direction front = rotation.rotate(HeadMount.frontDirection(
				state.getValue(MOUNT), state.getValue(SPIN)));
		return state.setValue(MOUNT, mount).setValue(SPIN,
				HeadMount.spinFor(mount, new Vec3(front.getStepX(), front.getStepY(), front.getStepZ())));
	}

	/** Mirrors the mount and its current aim across the same world axis. */
	@Override
	protected BlockState mirror(BlockState state, net.minecraft.world.level.block.Mirror mirror) {
		// Same two steps as rotate, so a mirrored head keeps aiming at the mirrored side.
		Direction mount = mirror.mirror(state.getValue(MOUNT));
		Direction front = mirror.mirror(HeadMount.frontDirection(
				state.getValue(MOUNT), state.getValue(SPIN)));
		return state.setValue(MOUNT, mount).setValue(SPIN,
				HeadMount.spinFor(mount, new Vec3(front.getStepX(), front.getStepY(), front.getStepZ())));
	}

	@Override
	protected MapCodec<? extends BaseEntityBlock> codec() {
		return CODEC;
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new HeadEntity(pos, state);
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// Each box is 12 pixels across and 15 deep along the mount axis. It touches the supporting
		// face and leaves a one-pixel gap on the opposite side. For example, UP spans y 0 to 15,
		// while DOWN, which hangs from a ceiling, spans y 1 to 16.
		return switch (state.getValue(MOUNT)) {
			case UP -> Block.box(2, 0, 2, 14, 15, 14);
			case DOWN -> Block.box(2, 1, 2, 14, 16, 14);
			case EAST -> Block.box(0, 2, 2, 15, 14, 14);
			case WEST -> Block.box(1, 2, 2, 16, 14, 14);
			case NORTH -> Block.box(2, 2, 1, 14, 14, 16);
			case SOUTH -> Block.box(2, 2, 0, 14, 14, 15);
		};
	}

	/** Empty-handed right click is consumed without any further action. */
	@Override
	protected net.minecraft.world.InteractionResult useWithoutItem(BlockState state, Level level,
			BlockPos position, net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hit) {
		return net.minecraft.world.InteractionResult.SUCCESS;
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
			BlockEntityType<T> type) {
		// Only the server ticks; clients get no ticker.
		return level.isClientSide() ? null : createTickerHelper(type, ClubLights.HEAD_ENTITY.get(),
				(blockLevel, pos, blockState, head) -> HeadEntity.serverTick(blockLevel, pos, blockState, head));
	}
}
