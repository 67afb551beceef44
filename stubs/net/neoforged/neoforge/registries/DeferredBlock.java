// Stand-in of the host (NeoForge registries): a deferred block.
package net.neoforged.neoforge.registries;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public class DeferredBlock<B extends Block> extends DeferredHolder<Block, B> implements ItemLike {
    DeferredBlock(Identifier id) { super(Registries.BLOCK, id); }

    // The block item that places this block, or null.
    public Item asItem() {
        Block block = get();
        for (Item item : BuiltInRegistries.ITEM.values())
            if (item instanceof BlockItem blockItem && blockItem.getBlock() == block) return item;
        return null;
    }
}
