// Stand-in of the host (net.minecraft.world): generated skeleton.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    public SimpleContainer() {}
    public SimpleContainer(int a0) {}
    public SimpleContainer(ItemStack... a0) {}
    public ItemStack getItem(int a0) { return null; }
    public void setChanged() {}
    public void setItem(int a0, ItemStack a1) {}
    public boolean stillValid(Player a0) { return false; }
}
