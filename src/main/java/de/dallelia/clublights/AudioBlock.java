/*
 * A speaker block that can span several blocks. The base segment (PART 0) holds the block entity,
 * and segments 1 to height-1 are stacked from it in the direction chosen by HANGING. Placement is
 * accepted only if every segment position is free, and setPlacedBy then fills in the segments on
 * the server. Removal is linked in both directions: removing the base clears matching segments
 * without drops, and removing a segment destroys the matching base with drops, unless
 * RigRuntime.capturing is set. Segment positions come from AudioArrayLayout.segment, and each
 * segment's hit shape is a 12-unit slab placed by LineArrayGeometry.
 */
package de.dallelia.clublights;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Mehrteiliger Lautsprecherblock: die Basis (Teil 0) trägt die Block-Entity, die weiteren
 * Segmente liegen stehend oder hängend darüber bzw. darunter.
 */
public final class AudioBlock extends BaseEntityBlock
{
    /**
     * simpleCodec goes through the one-argument constructor, so a block built from this codec
     * always has height 1.
     */
    public static final MapCodec<AudioBlock> CODEC = simpleCodec(AudioBlock::new);
    /**
     * Chooses which way AudioArrayLayout stacks the segments away from the base.
     */
    public static final BooleanProperty HANGING = BooleanProperty.create("hanging");

    /**
     * Segment index, where 0 is the base. With this range, height may be at most 10, or
     * setPlacedBy would call setValue(PART, part) with a value outside the property.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 9);

    /**
     * Number of segments including the base. A value of 1 gives a plain single block with no extra
     * segments.
     */
    private final int height;
    public static final EnumProperty<Direction> FACING =
            net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING;

    public AudioBlock(final Properties properties)
    {
        this(properties, 1);
    }

    public AudioBlock(final Properties properties, final int height)
    {
        super(properties);
        this.height = height;

        // The default is an upright base facing north. getStateForPlacement replaces FACING and
        // HANGING.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(PART, 0)
                .setValue(HANGING, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec()
    {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<net.minecraft.world.level.block.Block, net.minecraft.world.level.block.state.BlockState> builder)
    {
        builder.add(FACING, PART, HANGING);
    }

    public int height()
    {
        return height;
    }

    /**
     * Passes -PART as the offset, so segment N walks back to part 0 along the same layout. A base
     * (PART 0) maps to its own position.
     */
    public static BlockPos base(final BlockPos position, final BlockState state)
    {
        return segment(position, state, -state.getValue(PART));
    }


    /**
     * part is an offset from rootPosition, not an absolute index. Every position lookup goes
     * through this method, so all callers use the same stacking direction for a given HANGING
     * value.
     */
    public static BlockPos segment(final BlockPos rootPosition, final BlockState state, final int part)
    {
        return AudioArrayLayout.segment(rootPosition, state.getValue(HANGING), part);
    }

    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context)
    {
        // Beim Klick auf eine Unterseite wird ein mehrteiliges Modul hängend platziert.
        final boolean hanging = height > 1 && context.getClickedFace() == Direction.DOWN;
        // FACING is set to the opposite of the player's horizontal look direction, so the front
        // faces the player. HANGING is set before the loop so that segment() checks the correct
        // side.
        final BlockState state = defaultBlockState()
                .setValue(AudioBlock.FACING, context.getHorizontalDirection().getOpposite())
                .setValue(AudioBlock.HANGING, hanging);
        // Each extra segment position must lie within the build height, be loaded, be inside the
        // world border and be replaceable. Any failure returns null, which refuses the placement.
        // With height 1 the loop does not run.
        for(int part = 1; part < height; part++)
        {
            final BlockPos child = segment(context.getClickedPos(), state, part);
            if(child.getY() < context.getLevel().getMinY()
                    || child.getY() > context.getLevel().getMaxY()
                    || !context.getLevel().hasChunkAt(child)
                    || !context.getLevel().getWorldBorder().isWithinBounds(child)
                    || !context.getLevel().getBlockState(child).canBeReplaced(context))
                return null;
        }
        return state;
    }


    @Override
    public void setPlacedBy(final Level level, final net.minecraft.core.BlockPos position,
                            final net.minecraft.world.level.block.state.BlockState state,
                            final net.minecraft.world.entity.LivingEntity placer, final net.minecraft.world.item.ItemStack stack)
    {
        // Segments are set only on the server. UPDATE_ALL sends them on to clients.
        if(level.isClientSide())
            return;
        // Each segment copies FACING and HANGING from the base and changes only PART. The matching
        // checks in affectNeighborsAfterRemoval rely on this.
        for(int part = 1; part < height; part++)
            level.setBlock(segment(position, state, part),
                    state.setValue(PART, part), net.minecraft.world.level.block.Block.UPDATE_ALL);
    }

    @Override
    public net.minecraft.world.level.block.state.BlockState playerWillDestroy(final Level level,
            final net.minecraft.core.BlockPos position, final net.minecraft.world.level.block.state.BlockState state,
            final net.minecraft.world.entity.player.Player player)
    {
        // In creative mode, breaking a segment first destroys the base without drops. When this
        // segment is removed afterwards, it finds no base, so the drop branch below does not run
        // either.
        if(!level.isClientSide() && state.getValue(PART) != 0 && player.isCreative())
        {
            BlockPos basePosition = base(position, state);

            if(level.getBlockState(basePosition).is(this))
                level.destroyBlock(basePosition, false);
        }

        return super.playerWillDestroy(level, position, state, player);
    }

    @Override
    protected void affectNeighborsAfterRemoval(final BlockState state, final ServerLevel level, final BlockPos position, final boolean movedByPiston)
    {
        // Während einer Rig-Erfassung bleiben die übrigen Segmente unangetastet.
        if(RigRuntime.capturing)
            return;
        // For the base, PART is 0, so this is the block's own position.
        final BlockPos basePosition = base(position, state);
        if(state.getValue(PART) == 0)
        {
            // Basis entfernt: alle passenden Segmente ohne Drops abbauen.
            for(int part = 1; part < height; part++)
            {
                final BlockPos child = segment(basePosition, state, part);
                final BlockState childState = level.getBlockState(child);
                // A segment is removed only if PART, FACING and HANGING all still match the base.
                // Another AudioBlock that happens to sit in that slot is left alone.
                if(childState.is(this) && childState.getValue(PART) == part
                        && childState.getValue(FACING) == state.getValue(FACING)
                        && childState.getValue(HANGING) == state.getValue(HANGING))
                    level.destroyBlock(child, false);
            }
        }
        else
        {
            // Segment entfernt: die passende Basis mit Drops abbauen.
            final BlockState baseState = level.getBlockState(basePosition);
            // The base is destroyed with drops, so breaking any matching segment in survival mode
            // yields the item once.
            if(baseState.is(this) && baseState.getValue(PART) == 0
                    && baseState.getValue(FACING) == state.getValue(FACING)
                    && baseState.getValue(HANGING) == state.getValue(HANGING))
                level.destroyBlock(basePosition, true);
        }
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos position, CollisionContext context)
    {
        if(height == 1)
            return super.getShape(state, level, position, context);
        // When hanging, the index is reversed so the geometry lines up with the standing case. For
        // example, with height 3, hanging part 0 becomes 2.
        final int part = state.getValue(HANGING) ? height - 1 - state.getValue(PART) : state.getValue(PART);
        // Maps a segment to an odd module index, counting down from the top. For height 3, part 0
        // gives (2*2)+1 = 5, part 1 gives 3 and part 2 gives 1. The clamp keeps the result within
        // 0 to 2*height-1 even if PART is larger than height-1.
        final int module = Math.clamp((height - 1 - part) * 2 + 1, 0, height * 2 - 1);
        final double center = LineArrayGeometry.module(height, module).z();
        // The box spans 6 units on each side of the module centre along the facing axis, and 1 to
        // 15 across it, at full height.
        final double low = center - 6;
        final double high = center + 6;
        return switch(state.getValue(FACING))
        {
            // SOUTH and EAST mirror the depth as 16-high to 16-low. WEST uses x directly, and
            // NORTH (the default) uses z directly.
            case SOUTH -> Block.box(1, 0, 16 - high, 15, 16, 16 - low);
            case WEST -> Block.box(low, 0, 1, high, 16, 15);
            case EAST -> Block.box(16 - high, 0, 1, 16 - low, 16, 15);
            default -> Block.box(1, 0, low, 15, 16, high);
        };
    }

    private boolean desk()
    {
        return false;
    }

    @Override
    public BlockEntity newBlockEntity(final net.minecraft.core.BlockPos position, final net.minecraft.world.level.block.state.BlockState state)
    {
        // Only the base gets a block entity. Segments return null, so they have nothing to tick
        // and nothing to save.
        if(state.getValue(PART) != 0)
            return null;
        return desk() ? new MusicDeskEntity(position, state) : new AudioDeviceEntity(position, state);
    }

    @Override
    protected InteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level,
                                          final BlockPos position, final Player player, final net.minecraft.world.InteractionHand hand,
                                          final BlockHitResult hit)
    {
        if(desk() && JukeboxSong.fromStack(stack).isPresent())
        {
            if(!level.isClientSide() && level.getBlockEntity(position) instanceof MusicDeskEntity desk
                    && !desk.insert(stack, player))
                player.sendOverlayMessage(ClubText.component("Im Musikpult liegt bereits eine Schallplatte."));
            return InteractionResult.SUCCESS;
        }
        // This lets the click go on to useWithoutItem, which returns SUCCESS without doing
        // anything else.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos position,
                                               final Player player, final BlockHitResult hit)
    {
        return InteractionResult.SUCCESS;
    }

    /**
     * Segments have no block entity, so only the base ever reaches this ticker.
     */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(final Level level, final net.minecraft.world.level.block.state.BlockState state,
                                                                  final net.minecraft.world.level.block.entity.BlockEntityType<T> type)
    {
        // Server only. createTickerHelper returns null for any type other than SPEAKER_ENTITY.
        return level.isClientSide() || desk() ? null :
                createTickerHelper(type, ClubLights.SPEAKER_ENTITY.get(),
                        (eventLevel, position, eventState, blockEntity) -> AudioDeviceEntity.tick(eventLevel, position, eventState, blockEntity));
    }
}
