// Stand-in of the host (net.minecraft.world.entity): generated skeleton.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public class LivingEntity extends Entity {
    public LivingEntity() {}
    public ItemStack getItemInHand(InteractionHand a0) { return null; }
    public ItemStack getMainHandItem() { return null; }
    public void setItemInHand(InteractionHand a0, ItemStack a1) {}
}
