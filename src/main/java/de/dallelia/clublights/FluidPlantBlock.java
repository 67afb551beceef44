/*
 * Implements a machine made of 14 block states that must stand as a 7-wide, 2-high wall turned by
 * FACING. Part 0 is the root, and it alone holds the block entity, the ticker and the menu. root
 * and part convert between a part's position and the root position, and each undoes the other.
 * Every part rechecks the layout on a scheduled tick every 40 ticks. A failed check, like the
 * removal of any part, calls disassemble, which turns the whole set back into casing blocks.
 * Interactions on any part are routed to the root's entity.
 */
package de.dallelia.clublights;

import com.mojang.serialization.MapCodec;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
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

/** Ein Block mit 14 Teilen, die gemeinsam ein 7x2 Maschinenmodell fuellen. */
public final class FluidPlantBlock extends BaseEntityBlock {
    /**
     * For part index n, the column is n % 7 along FACING's counter-clockwise side, and the row is
     * n / 7 (0 is the bottom, 1 the top).
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 13);
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Holds the roots currently being taken apart, keyed with their dimension. The removal
     * callbacks fired by disassemble's own setBlock calls find the root here and return at once.
     */
    private static final Set<GlobalPos> DISASSEMBLING = new HashSet<>();

    public FluidPlantBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(PART, 0).setValue(FACING, Direction.NORTH));
    }

    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return simpleCodec(FluidPlantBlock::new); }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PART, FACING);
    }

    public static BlockPos root(BlockPos clickedPart, BlockState state) {
        int n = state.getValue(PART);
        // In Java, -n % 7 is negative, so this steps back by the column and down by the row.
        // Example: part 9 is column 2, row 1, so its root lies 2 blocks away from the
        // counter-clockwise side and 1 block below.
        return clickedPart.relative(state.getValue(FACING).getCounterClockWise(), -n % 7).below(n / 7);
    }

    /** Prueft die Interaktionsreichweite zum Teil der Anlage, der dem Spieler am naechsten liegt. */
    public static boolean near(Level level, BlockPos root, Player player) {
        // Returns false when the root's chunk is not loaded or when no plant block stands at the
        // root.
        if (!level.hasChunkAt(root)) return false;
        BlockState state = level.getBlockState(root);
        if (!(state.getBlock() instanceof FluidPlantBlock)) return false;
        Direction facing = state.getValue(FACING);
        Direction left = facing.getCounterClockWise();
        // The player's offset from the root along the row direction; rounding and clamping give
        // column 0 to 6, and Y gives row 0 or 1, so a player past either end is measured against
        // the end part.
        double horizontal = (player.getX() - root.getX() - 0.5) * left.getStepX()
                + (player.getZ() - root.getZ() - 0.5) * left.getStepZ();
        int column = Math.clamp(Math.round(horizontal), 0, 6);
        int row = Math.clamp(Math.round(player.getY() - root.getY()), 0, 1);
        BlockPos target = part(root, facing, column + row * 7);
        return player.isWithinBlockInteractionRange(target, 4D);
    }

    public static BlockPos part(BlockPos root, Direction facing, int n) {
        return root.relative(facing.getCounterClockWise(), n % 7).above(n / 7);
    }

    @Override public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The machine faces the placing player; PART stays 0 from the default state.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // A hand-placed block starts the periodic check after 40 ticks. A lone block finds its
        // other parts missing, and disassemble turns it into a casing.
        if (level instanceof ServerLevel serverLevel) serverLevel.scheduleTick(pos, this, 40);
    }

    /** Setzt alle passenden Teile auf Gehaeuse zurueck; der Guard vermeidet Rekursion, ungeladene Chunks werden uebersprungen. */
    public static void disassemble(ServerLevel level, BlockPos root, Direction facing) {
        GlobalPos global = GlobalPos.of(level.dimension(), root);
        if (!DISASSEMBLING.add(global)) return;
        try {
            for (int n = 0; n < 14; n++) {
                BlockPos pos = part(root, facing, n);
                if (!level.hasChunkAt(pos)) continue;
                BlockState current = level.getBlockState(pos);
                // Only blocks that are this plant with the expected index and facing get replaced,
                // so neighbouring machines and other blocks stay as they are.
                if (current.is(PlantContent.BLOCK.get()) && current.getValue(PART) == n
                        && current.getValue(FACING) == facing) {
                    level.setBlock(pos, PlantContent.CASING.get().defaultBlockState().setValue(FACING, facing), 3);
                }
            }
        } finally {
            DISASSEMBLING.remove(global);
            // Runs after every pass that got past the guard, even if setBlock throws.
            Infrastructure.invalidate();
        }
    }

    @Override protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Every loaded part checks the root, and the root also checks all 13 other parts. If the
        // root's chunk is not loaded, nothing is checked and the tick is only rescheduled.
        BlockPos root = root(pos, state);
        if (level.hasChunkAt(root)) {
            BlockState rootState = level.getBlockState(root);
            if (!rootState.is(this) || rootState.getValue(PART) != 0 || rootState.getValue(FACING) != state.getValue(FACING)) {
                // There is no reschedule after disassembling. Because root and part undo each
                // other, this block's own position is among those replaced.
                disassemble(level, root, state.getValue(FACING));
                return;
            }
            if (state.getValue(PART) == 0) for (int n = 1; n < 14; n++) {
                BlockPos partPos = part(root, state.getValue(FACING), n);
                // Parts in unloaded chunks count as fine, so a machine across a chunk edge is kept
                // until they load.
                if (!level.hasChunkAt(partPos)) continue;
                BlockState partState = level.getBlockState(partPos);
                if (!partState.is(this) || partState.getValue(PART) != n || partState.getValue(FACING) != state.getValue(FACING)) {
                    disassemble(level, root, state.getValue(FACING));
                    return;
                }
            }
        }
        level.scheduleTick(pos, this, 40); // Pruefung periodisch wiederholen.
    }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only the root gets a FluidPlantEntity; the other parts have none.
        return state.getValue(PART) == 0 ? new FluidPlantEntity(pos, state) : null;
    }

    @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Ticking runs only on the server and only for the root.
        return !level.isClientSide() && state.getValue(PART) == 0
                ? createTickerHelper(type, PlantContent.ENTITY.get(), FluidPlantEntity::tick) : null;
    }

    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return interact(state, level, pos, player, player.getMainHandItem());
    }

    @Override protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                                    Player player, InteractionHand hand, BlockHitResult hit) {
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.SUCCESS; // Kein zweiter Menuepfad und keine Doppelfuellung.
        return interact(state, level, pos, player, stack);
    }

    private InteractionResult interact(BlockState state, Level level, BlockPos pos, Player player, ItemStack held) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        BlockPos root = root(pos, state);
        // Any part resolves to the root's entity. Spectators and roots in unloaded chunks get
        // FAIL.
        if (!level.hasChunkAt(root) || !(level.getBlockEntity(root) instanceof FluidPlantEntity machine) || player.isSpectator()) {
            return InteractionResult.FAIL;
        }
        // Parts in column 0 (index 0 and 7) handle filters when the player sneaks or holds the
        // filter item. This check comes first, so a sneaking player holding a water canister there
        // reaches the filter, not the water fill.
        if (state.getValue(PART) % 7 == 0 && (player.isShiftKeyDown() || held.is(PlantContent.FILTER.get()))) {
            machine.filterInteraction(player, held);
            return InteractionResult.SUCCESS;
        }
        if (WaterCanisterItem.capacity(held) > 0) { machine.fillWater(held); return InteractionResult.SUCCESS; }
        // The root position is written into the menu's opening data.
        player.openMenu(machine, buf -> buf.writeBlockPos(root));
        return InteractionResult.SUCCESS;
    }

    @Override protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean moved) {
        // Breaking or replacing any part dismantles the whole machine from its computed root.
        disassemble(level, root(pos, state), state.getValue(FACING));
    }
}
