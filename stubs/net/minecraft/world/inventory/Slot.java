// Stand-in of the host (net.minecraft.world.inventory): generated skeleton.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public int index;
    public int x;
    public int y;
    public Slot() {}
    public Slot(Container a0, int a1, int a2, int a3) {}
    public ItemStack getItem() { return null; }
    public boolean hasItem() { return false; }
    public boolean isActive() { return false; }
    public boolean mayPickup(Player a0) { return false; }
    public boolean mayPlace(ItemStack a0) { return false; }
    public void onTake(Player a0, ItemStack a1) {}
    public void set(ItemStack a0) {}
    public void setByPlayer(ItemStack a0) {}
    public void setChanged() {}
    public int getMaxStackSize() { return 0; }
}
