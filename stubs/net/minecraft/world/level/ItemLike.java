// Stand-in of the host (net.minecraft.world.level): anything that stands for an item (items, blocks, their holders).
package net.minecraft.world.level;

import java.util.function.Supplier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public interface ItemLike {
    // Items answer themselves; a block answers its block item, a registry holder what it holds.
    default Item asItem() {
        Object value = this instanceof Supplier<?> holder ? holder.get() : this;
        return value instanceof Block block ? Item.byBlock(block) : ((ItemLike) value).asItem();
    }
}
