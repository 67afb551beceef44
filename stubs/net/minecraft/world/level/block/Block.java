// Stand-in of the host (net.minecraft.world.level.block): generated skeleton.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    public static int UPDATE_ALL;
    public StateDefinition<Block,BlockState> stateDefinition;
    public Block() {}
    public Block(BlockBehaviour.Properties a0) {}
    public static VoxelShape box(double a0, double a1, double a2, double a3, double a4, double a5) { return null; }
    public BlockState defaultBlockState() { return null; }
    public String getDescriptionId() { return null; }
    public void registerDefaultState(BlockState a0) {}
    public static <B> MapCodec<B> simpleCodec(Function<BlockBehaviour.Properties,B> a0) { return null; }
    protected MapCodec<? extends Block> codec() { return null; }
    protected void createBlockStateDefinition(StateDefinition.Builder<Block,BlockState> a0) {}
    public BlockState getStateForPlacement(BlockPlaceContext a0) { return null; }
    public void setPlacedBy(Level a0, BlockPos a1, BlockState a2, LivingEntity a3, ItemStack a4) {}
    protected void tick(BlockState a0, ServerLevel a1, BlockPos a2, RandomSource a3) {}
    protected InteractionResult useWithoutItem(BlockState a0, Level a1, BlockPos a2, Player a3, BlockHitResult a4) { return null; }
}
