// Stand-in of the host (net.minecraft.world.inventory): generated skeleton.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class AbstractContainerMenu {
    public int containerId;
    public AbstractContainerMenu remote;
    public MenuType<?> getType() { return null; }
    public NonNullList<Slot> slots;
    public AbstractContainerMenu() {}
    public AbstractContainerMenu(MenuType<?> a0, int a1) {}
    public void addDataSlots(ContainerData a0) {}
    public Slot addSlot(Slot a0) { return null; }
    public void addStandardInventorySlots(Inventory a0, int a1, int a2) {}
    public void broadcastChanges() {}
    public void clicked(int a0, int a1, ContainerInput a2, Player a3) {}
    public ItemStack getCarried() { return null; }
    public boolean moveItemStackTo(ItemStack a0, int a1, int a2, boolean a3) { return false; }
    public ItemStack quickMoveStack(Player a0, int a1) { return null; }
    public void setCarried(ItemStack a0) {}
    public boolean stillValid(Player a0) { return false; }
    public boolean clickMenuButton(Player a0, int a1) { return false; }
}
