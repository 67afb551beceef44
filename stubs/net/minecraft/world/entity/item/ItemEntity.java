// Stand-in of the host (net.minecraft.world.entity.item): generated skeleton.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class ItemEntity extends Entity {
    public ItemEntity() {}
    public ItemEntity(net.minecraft.world.level.Level level, double x, double y, double z, ItemStack stack) {}
    public ItemStack getItem() { return null; }
}
