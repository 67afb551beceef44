// Stand-in of the host (net.minecraft.world.level.block): generated skeleton.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public interface BucketPickup {
    default ItemStack pickupBlock(LivingEntity a0, LevelAccessor a1, BlockPos a2, BlockState a3) { return null; }
}
