// Stand-in of the host (net.minecraft.world.item): generated skeleton.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    public BlockItem() {}
    public BlockItem(Block a0, Item.Properties a1) {}
    public Block getBlock() { return null; }
    public ItemStack getDefaultInstance() { return null; }
}
