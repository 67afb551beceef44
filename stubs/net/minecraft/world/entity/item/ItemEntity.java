// Stand-in of the host (net.minecraft.world.entity.item): generated skeleton.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class ItemEntity extends Entity {
    public ItemEntity() {}
    public ItemStack getItem() { return null; }
}
