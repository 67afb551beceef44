// Stand-in of the host (net.minecraft.world.level.block): generated skeleton.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BaseEntityBlock extends Block {
    public BaseEntityBlock() {}
    public BaseEntityBlock(BlockBehaviour.Properties a0) {}
    protected void affectNeighborsAfterRemoval(BlockState a0, ServerLevel a1, BlockPos a2, boolean a3) {}
    public static <E extends BlockEntity, A extends BlockEntity> BlockEntityTicker<A> createTickerHelper(BlockEntityType<A> a0, BlockEntityType<E> a1, BlockEntityTicker<? super E> a2) { return null; }
    protected VoxelShape getShape(BlockState a0, BlockGetter a1, BlockPos a2, CollisionContext a3) { return null; }
    public BlockState playerWillDestroy(Level a0, BlockPos a1, BlockState a2, Player a3) { return null; }
    protected MapCodec<? extends BaseEntityBlock> codec() { return null; }
    protected void createBlockStateDefinition(StateDefinition.Builder<Block,BlockState> a0) {}
    protected VoxelShape getCollisionShape(BlockState a0, BlockGetter a1, BlockPos a2, CollisionContext a3) { return null; }
    protected int getSignal(BlockState a0, BlockGetter a1, BlockPos a2, Direction a3) { return 0; }
    public BlockState getStateForPlacement(BlockPlaceContext a0) { return null; }
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level a0, BlockState a1, BlockEntityType<T> a2) { return null; }
    public boolean isLadder(BlockState a0, LevelReader a1, BlockPos a2, LivingEntity a3) { return false; }
    protected boolean isSignalSource(BlockState a0) { return false; }
    protected BlockState mirror(BlockState a0, Mirror a1) { return null; }
    public BlockEntity newBlockEntity(BlockPos a0, BlockState a1) { return null; }
    protected BlockState rotate(BlockState a0, Rotation a1) { return null; }
    public void setPlacedBy(Level a0, BlockPos a1, BlockState a2, LivingEntity a3, ItemStack a4) {}
    protected void tick(BlockState a0, ServerLevel a1, BlockPos a2, RandomSource a3) {}
    protected InteractionResult useItemOn(ItemStack a0, BlockState a1, Level a2, BlockPos a3, Player a4, InteractionHand a5, BlockHitResult a6) { return null; }
    protected InteractionResult useWithoutItem(BlockState a0, Level a1, BlockPos a2, Player a3, BlockHitResult a4) { return null; }
}
