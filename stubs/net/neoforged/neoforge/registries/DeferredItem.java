// Stand-in of the host (net.neoforged.neoforge.registries): generated skeleton.
package net.neoforged.neoforge.registries;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public class DeferredItem<I extends Item> extends DeferredHolder<Item, I> implements ItemLike {
    public DeferredItem() {}
}
