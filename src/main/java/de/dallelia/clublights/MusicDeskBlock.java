/*
 * Builds a desk two blocks wide: a center half (PART 0) that holds the MusicDeskEntity, and a wing
 * half (PART 1) one block clockwise of FACING. Placement is allowed only if the wing spot is
 * loaded, inside the world border and replaceable, and setPlacedBy then places the wing. Removing
 * either half removes its matching partner. Clicks on either half find the entity through
 * center(), and deck() tells which of its two decks the clicked half stands for.
 */
package de.dallelia.clublights;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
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

public final class MusicDeskBlock extends BaseEntityBlock {
    static final MapCodec<MusicDeskBlock> CODEC = simpleCodec(MusicDeskBlock::new);
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * 0 is the center half with the entity, 1 is the wing.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 1);

    public MusicDeskBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(PART, 0));
    }

    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART);
    }
    public static BlockPos center(BlockPos pos, BlockState state) {
        // Steps back counterclockwise by PART. The center returns its own position; a north-facing
        // wing, placed east of the center, steps one block west.
        return pos.relative(state.getValue(FACING).getClockWise(), -state.getValue(PART));
    }
    /**
     * Center gives deck 1 and wing gives deck 0.
     */
    public static int deck(BlockState state) { return 1 - state.getValue(PART); }

    @Override public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces the placer. Returning null cancels the placement when there is no room for the
        // wing.
        Direction facing = context.getHorizontalDirection().getOpposite();
        BlockPos wing = context.getClickedPos().relative(facing.getClockWise());
        return context.getLevel().hasChunkAt(wing)
                && context.getLevel().getWorldBorder().isWithinBounds(wing)
                && context.getLevel().getBlockState(wing).canBeReplaced(context)
                ? defaultBlockState().setValue(FACING, facing) : null;
    }

    @Override public void setPlacedBy(Level level, BlockPos pos, BlockState state,
            LivingEntity placer, ItemStack stack) {
        // Only the server places the wing. It copies the center's facing and uses UPDATE_ALL, so
        // neighbors and clients are told.
        if (!level.isClientSide()) level.setBlock(pos.relative(state.getValue(FACING).getClockWise()),
                state.setValue(PART, 1), Block.UPDATE_ALL);
    }

    @Override public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // In creative mode, breaking the wing half also removes the center half without drops.
        if (!level.isClientSide() && state.getValue(PART) == 1 && player.isCreative()) {
            BlockPos center = center(pos, state);
            // The is(this) check keeps an unrelated block at the center spot from being destroyed.
            if (level.getBlockState(center).is(this)) level.destroyBlock(center, false);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override protected void affectNeighborsAfterRemoval(BlockState oldState, ServerLevel level,
            BlockPos pos, boolean moved) {
        // Removes the matching other half, unless the desk still stands at this position.
        if (level.getBlockState(pos).is(this)) return;
        BlockPos partner = oldState.getValue(PART) == 0
                ? pos.relative(oldState.getValue(FACING).getClockWise()) : center(pos, oldState);
        BlockState other = level.getBlockState(partner);
        // Matching facing and the opposite PART make sure only this desk's own partner is removed
        // and not a neighbouring desk. The center drops items only when the wing was the half
        // removed.
        if (other.is(this) && other.getValue(PART) != oldState.getValue(PART)
                && other.getValue(FACING) == oldState.getValue(FACING))
            level.destroyBlock(partner, oldState.getValue(PART) == 1);
    }

    @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level,
            BlockState state, BlockEntityType<T> type) {
        // Ticks only on the server, through AudioDeviceEntity.tick.
        return level.isClientSide() ? null : createTickerHelper(type, ClubLights.MUSIC_DESK_ENTITY.get(),
                (l, p, s, device) -> AudioDeviceEntity.tick(l, p, s, device));
    }
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only the center carries a block entity, so all state lives in one place.
        return state.getValue(PART) == 0 ? new MusicDeskEntity(pos, state) : null;
    }
    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext context) { return Block.box(0, 0, 0, 16, 16, 16); }

    @Override protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Items that are not accepted discs fall through to useWithoutItem.
        if (!PressedDisc.accepted(stack)) return InteractionResult.TRY_WITH_EMPTY_HAND;
        // The disc goes to the deck of the clicked half. An overlay message is shown when insert
        // returns false.
        if (!level.isClientSide() && level.getBlockEntity(center(pos, state)) instanceof MusicDeskEntity desk
                && !desk.insert(stack, player, deck(state)))
            player.sendOverlayMessage(ClubText.component("In diesem Deck liegt bereits eine Schallplatte."));
        return InteractionResult.SUCCESS;
    }

    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        // Spectators are ignored. Sneaking toggles power. Otherwise the menu opens only when the
        // desk is ready, and the center position is written for the client menu.
        if (!level.isClientSide() && !player.isSpectator()
                && level.getBlockEntity(center(pos, state)) instanceof MusicDeskEntity desk) {
            if (player.isShiftKeyDown()) desk.togglePower();
            else if (desk.ready()) player.openMenu(desk, buffer -> buffer.writeBlockPos(desk.getBlockPos()));
            else player.sendOverlayMessage(Component.translatable("console.clublights.not_ready"));
        }
        return InteractionResult.SUCCESS;
    }

}
