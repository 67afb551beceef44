/*
 * Defines a horizontally facing video block whose numeric kind sets its outline shape, whether it
 * ticks, and where a click is routed. Placing or removing one calls VideoWall.changed and
 * Infrastructure.invalidate. A click with an empty hand or a non-block item toggles the target
 * video entity when sneaking, and otherwise sends the player a packet to open its screen. Kind 0
 * acts on its linked receiver instead of itself.
 */
package de.dallelia.clublights;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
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
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.network.PacketDistributor;

public final class VideoBlock extends BaseEntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public final int kind;

    public VideoBlock(BlockBehaviour.Properties properties, int kind) {
        super(properties);
        this.kind = kind;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // Reuses this instance's kind, so each registered variant decodes back to the same kind.
        return simpleCodec(p -> new VideoBlock(p, kind));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Facing is the opposite of the placer's horizontal direction, so the front faces the
        // player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Kind 2 is 13.5 px tall and inset 1 px on the two faces along its facing axis.
        if (kind == 2) {
            return state.getValue(FACING).getAxis() == Direction.Axis.Z
                    ? Block.box(0, 0, 1, 16, 13.5, 15)
                    : Block.box(1, 0, 0, 15, 13.5, 16);
        }
        // Kind 1 is a 12 by 12 px box lifted 2 px, 10 px deep along the facing axis.
        if (kind == 1) {
            return state.getValue(FACING).getAxis() == Direction.Axis.Z
                    ? Block.box(2, 2, 3, 14, 14, 13)
                    : Block.box(3, 2, 2, 13, 14, 14);
        }
        // Other kinds are a 4 px plate on the side opposite the facing: a north-facing block fills
        // z 12..16 at the south edge.
        return switch (state.getValue(FACING)) {
            case NORTH -> Block.box(0, 0, 12, 16, 16, 16);
            case SOUTH -> Block.box(0, 0, 0, 16, 16, 4);
            case EAST -> Block.box(0, 0, 0, 4, 16, 16);
            default -> Block.box(12, 0, 0, 16, 16, 16);
        };
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new VideoEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client or for kind 0, so only server-side entities of other kinds run
        // VideoEntity.tick.
        return level.isClientSide() || kind == 0 ? null : createTickerHelper(type, VideoContent.ENTITY.get(), VideoEntity::tick);
    }

    @Override
    public void setPlacedBy(Level l, BlockPos p, BlockState s, LivingEntity user, ItemStack stack) {
        VideoWall.changed();
        Infrastructure.invalidate();
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean moved) {
        // Mirrors the two calls in setPlacedBy, so removal refreshes the same state that placement
        // does.
        VideoWall.changed();
        Infrastructure.invalidate();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return use(state, level, pos, player);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        // PASS hands the click on to the held item, so cable parts and blocks can be placed
        // against the screen instead of opening it.
        if (stack.getItem() instanceof CablePartItem || stack.getItem() instanceof BlockItem) return InteractionResult.PASS;
        return use(state, level, pos, player);
    }

    private InteractionResult use(BlockState state, Level level, BlockPos pos, Player player) {
        // Spectators get FAIL; the client only reports success and leaves the work to the server.
        if (player.isSpectator()) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!(level.getBlockEntity(pos) instanceof VideoEntity video)) return InteractionResult.PASS;
        if (kind == 0) {
            // Kind 0 fails if no receiver is set, the receiver's chunk is not loaded, or the block
            // there is no longer a VideoEntity.
            if (video.receiver == null || !level.hasChunkAt(video.receiver) || !(level.getBlockEntity(video.receiver) instanceof VideoEntity receiver)) return InteractionResult.FAIL;
            video = receiver;
        }
        // When redirected, the open packet carries the receiver's position, so the screen acts on
        // that entity; the string and number fields are sent empty and 0.
        if (player.isShiftKeyDown()) video.toggle(); else if (player instanceof ServerPlayer serverPlayer)
            PacketDistributor.sendToPlayer(serverPlayer, VideoPacket.message(VideoPacket.OPEN, video.getBlockPos(), "", "", 0, 0));
        return InteractionResult.SUCCESS;
    }
}
