package de.dallelia.clublights;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * This is a three-block lighting desk. PART 0 is the center holding the block entity, PART 1 the
 * wing one step clockwise of FACING and PART 2 the wing one step counter-clockwise.
 */
public final class DeskBlock extends BaseEntityBlock {
    static final MapCodec<DeskBlock> CODEC = simpleCodec(DeskBlock::new);
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 2);

    public DeskBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(PART, 0));
    }

    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART);
    }

    /** A wing maps one step back toward the center; the center returns its own position. */
    public static BlockPos center(BlockPos pos, BlockState state) {
        Direction facing = state.getValue(FACING);
        return switch (state.getValue(PART)) {
            case 1 -> pos.relative(facing.getCounterClockWise());
            case 2 -> pos.relative(facing.getClockWise());
            default -> pos;
        };
    }

    private static BlockPos wing(BlockPos center, Direction facing, int part) {
        return center.relative(part == 1 ? facing.getClockWise() : facing.getCounterClockWise());
    }

    @Override public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The desk faces the placing player. Both wing spots must be loaded, inside the world
        // border and replaceable, or nothing is placed.
        Direction facing = context.getHorizontalDirection().getOpposite();
        for (int part = 1; part <= 2; part++) {
            BlockPos wing = wing(context.getClickedPos(), facing, part);
            if (!context.getLevel().hasChunkAt(wing) || !context.getLevel().getWorldBorder().isWithinBounds(wing)
                    || !context.getLevel().getBlockState(wing).canBeReplaced(context)) return null;
        }
        return defaultBlockState().setValue(FACING, facing);
    }

    @Override public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Only the server places the wings; clients receive them as block updates.
        if (!level.isClientSide()) for (int part = 1; part <= 2; part++)
            level.setBlock(wing(pos, state.getValue(FACING), part), state.setValue(PART, part), Block.UPDATE_ALL);
    }

    @Override public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // In creative mode, breaking a wing removes the center first, without drops.
        if (!level.isClientSide() && state.getValue(PART) != 0 && player.isCreative()) {
            BlockPos center = center(pos, state);
            if (level.getBlockState(center).is(this)) level.destroyBlock(center, false);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override protected void affectNeighborsAfterRemoval(BlockState oldState, ServerLevel level, BlockPos pos, boolean moved) {
        if (level.getBlockState(pos).is(this)) return;
        Direction facing = oldState.getValue(FACING);
        if (oldState.getValue(PART) == 0) {
            // A removed center takes both wings with it, without drops.
            for (int part = 1; part <= 2; part++) {
                BlockPos wing = wing(pos, facing, part);
                BlockState other = level.getBlockState(wing);
                if (other.is(this) && other.getValue(PART) == part && other.getValue(FACING) == facing)
                    level.destroyBlock(wing, false);
            }
        } else {
            // A removed wing takes the center with drops; the center then removes the other wing.
            BlockPos center = center(pos, oldState);
            BlockState other = level.getBlockState(center);
            if (other.is(this) && other.getValue(PART) == 0 && other.getValue(FACING) == facing)
                level.destroyBlock(center, true);
        }
    }

    // Only the center has a block entity, and it ticks on the server only.
    @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide() ? null : createTickerHelper(type, ClubLights.DESK_ENTITY.get(),
                (l, p, s, desk) -> HeadEntity.serverTick(l, p, s, desk));
    }
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return state.getValue(PART) == 0 ? new DeskEntity(pos, state) : null;
    }
    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Block.box(0, 0, 0, 16, 16, 16);
    }

    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // A sneak click switches the console; a plain click opens the desk screen on the client.
        if (!level.isClientSide() && !player.isSpectator() && player.isShiftKeyDown()
                && level.getBlockEntity(center(pos, state)) instanceof DeskEntity desk) desk.togglePower();
        return InteractionResult.SUCCESS;
    }
}
