// Stand-in of the host (NeoForge capabilities): mod-bus event where the block, block-entity and item providers are registered.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

public class RegisterCapabilitiesEvent extends net.neoforged.bus.api.Event {
    public <T, C> void registerBlock(BlockCapability<T, C> capability, IBlockCapabilityProvider<T, C> provider, Block... blocks) {
        for (Block block : blocks) capability.addBlockProvider(block, provider);
    }

    @SuppressWarnings("unchecked")
    public <T, C, B extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability, BlockEntityType<B> type, ICapabilityProvider<? super B, C, T> provider) {
        // Only block entities of this type reach the provider.
        capability.addEntityProvider(type, (ICapabilityProvider<BlockEntity, C, T>) provider);
    }

    public <T, C> void registerItem(ItemCapability<T, C> capability, ICapabilityProvider<ItemStack, C, T> provider, ItemLike... items) {
        for (ItemLike item : items) capability.addProvider(asItem(item), provider);
    }

    private static Item asItem(ItemLike like) {
        if (like instanceof DeferredItem<?> item) return item.get();
        if (like instanceof DeferredBlock<?> block) return block.asItem();
        // Any other ItemLike is cast, so passing a block fails here; NeoForge calls asItem() on
        // every entry.
        return (Item) like;
    }
}
