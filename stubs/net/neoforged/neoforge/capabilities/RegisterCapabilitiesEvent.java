// Stand-in of the host (net.neoforged.neoforge.capabilities): generated skeleton.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class RegisterCapabilitiesEvent extends net.neoforged.bus.api.Event {
    public RegisterCapabilitiesEvent() {}
    public <T,C> void registerBlock(BlockCapability<T,C> a0, IBlockCapabilityProvider<T,C> a1, Block... a2) {}
    public <T,C,B extends net.minecraft.world.level.block.entity.BlockEntity> void registerBlockEntity(BlockCapability<T,C> a0, BlockEntityType<B> a1, ICapabilityProvider<? super B,C,T> a2) {}
    public <T,C> void registerItem(ItemCapability<T,C> a0, ICapabilityProvider<ItemStack,C,T> a1, ItemLike... a2) {}
}
