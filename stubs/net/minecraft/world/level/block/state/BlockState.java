// Stand-in of the host (net.minecraft.world.level.block.state): generated skeleton.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    public static Codec<BlockState> CODEC;
    public BlockState() {}
    public boolean canBeReplaced() { return false; }
    public boolean canBeReplaced(BlockPlaceContext a0) { return false; }
    public Block getBlock() { return null; }
    public VoxelShape getCollisionShape(BlockGetter a0, BlockPos a1) { return null; }
    public int getSignal(BlockGetter a0, BlockPos a1, Direction a2) { return 0; }
    public <T extends Comparable<T>> T getValue(Property<T> a0) { return null; }
    public boolean is(Block a0) { return false; }
    public boolean isAir() { return false; }
    public net.minecraft.world.InteractionResult useItemOn(net.minecraft.world.item.ItemStack a0, net.minecraft.world.level.Level a1, net.minecraft.world.entity.player.Player a2, net.minecraft.world.InteractionHand a3, net.minecraft.world.phys.BlockHitResult a4) { return null; }
    public net.minecraft.world.InteractionResult useWithoutItem(net.minecraft.world.level.Level a0, net.minecraft.world.entity.player.Player a1, net.minecraft.world.phys.BlockHitResult a2) { return null; }
    public BlockState rotate(Object a0) { return null; }
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> a0, V a1) { return null; }
}
