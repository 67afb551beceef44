/*
 * Casing blocks that turn into a finished plant once 14 of them form a complete 7x2 wall. Placing
 * a casing schedules a tick one game tick later, and that tick calls tryForm once. tryForm tries
 * four facings, starting with the placed block's own and turning clockwise. For each facing it
 * tries all 14 indices the placed block could hold, and it converts the first layout that passes
 * every check.
 */
package de.dallelia.clublights;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/** Inaktives Gehaeuseteil; 14 davon in passender Anordnung formen eine Fluessigkeitsanlage. */
public final class FluidPlantCasingBlock extends Block {
    public FluidPlantCasingBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FluidPlantBlock.FACING, Direction.NORTH));
    }

    @Override protected MapCodec<? extends Block> codec() { return simpleCodec(FluidPlantCasingBlock::new); }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FluidPlantBlock.FACING);
    }

    @Override public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces the placing player, as the plant block does.
        return defaultBlockState().setValue(FluidPlantBlock.FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        if (level instanceof ServerLevel serverLevel) serverLevel.scheduleTick(pos, this, 1);
    }

    /**
     * A failed attempt is not retried. The casing stays inert until a later casing placement forms
     * a layout that includes it.
     */
    @Override protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { tryForm(level, pos); }

    public static boolean tryForm(ServerLevel level, BlockPos placed) {
        // Returns false when the chunk is unloaded or the block was replaced during the one-tick
        // delay.
        if (!level.hasChunkAt(placed) || !level.getBlockState(placed).is(PlantContent.CASING.get())) return false;
        Direction preferred = level.getBlockState(placed).getValue(FluidPlantBlock.FACING);
        for (int rotation = 0; rotation < 4; rotation++) {
            Direction facing = preferred;
            for (int step = 0; step < rotation; step++) facing = facing.getClockWise();
            for (int index = 0; index < 14; index++) {
                // A made-up plant state with this index yields the root the layout would need if
                // the placed block were that part.
                BlockPos root = FluidPlantBlock.root(placed, PlantContent.BLOCK.get().defaultBlockState()
                        .setValue(FluidPlantBlock.FACING, facing).setValue(FluidPlantBlock.PART, index));
                boolean valid = true;
                for (int part = 0; part < 14 && valid; part++) {
                    BlockPos target = FluidPlantBlock.part(root, facing, part);
                    // Every target must lie inside the world's height range and border, sit in a
                    // loaded chunk and be a casing. A single failure rejects the candidate.
                    valid = target.getY() >= level.getMinY() && target.getY() <= level.getMaxY()
                            && level.getWorldBorder().isWithinBounds(target) && level.hasChunkAt(target)
                            && level.getBlockState(target).is(PlantContent.CASING.get());
                }
                if (!valid) continue;
                // PART is 0 from the default state, so this state is the root's.
                BlockState finished = PlantContent.BLOCK.get().defaultBlockState().setValue(FluidPlantBlock.FACING, facing);
                for (int part = 1; part < 14; part++) level.setBlock(FluidPlantBlock.part(root, facing, part),
                        finished.setValue(FluidPlantBlock.PART, part), 3);
                level.setBlock(root, finished, 3); // Root zuletzt setzen.
                // setBlock does not call setPlacedBy, so each new part gets its first 40-tick
                // check here.
                for (int part = 0; part < 14; part++) level.scheduleTick(FluidPlantBlock.part(root, facing, part), PlantContent.BLOCK.get(), 40);
                Infrastructure.invalidate();
                return true;
            }
        }
        return false;
    }
}
