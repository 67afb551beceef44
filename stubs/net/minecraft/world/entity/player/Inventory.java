// Stand-in of the host (net.minecraft.world.entity.player): generated skeleton.
package net.minecraft.world.entity.player;

import java.util.function.Function;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public Player player;
    public Inventory() {}
    public Inventory(Player player) {}
    public int getSelectedSlot() { return 0; }
    public boolean add(ItemStack a0) { return false; }
    public boolean contains(java.util.function.Predicate<ItemStack> a0) { return false; }
    public ItemStack getItem(int a0) { return null; }
    public void setChanged() {}
    public void setItem(int a0, ItemStack a1) {}
}
