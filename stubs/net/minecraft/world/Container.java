// Stand-in of the host (net.minecraft.world): generated skeleton.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface Container {
    default void clearContent() {}
    default void setChanged() {}
    default int getContainerSize() { return 0; }
    default ItemStack getItem(int a0) { return null; }
    default void setItem(int a0, ItemStack a1) {}
    default boolean stillValid(Player a0) { return false; }
    static boolean stillValidBlockEntity(BlockEntity a0, Player a1) { return false; }
    default boolean canPlaceItem(int a0, ItemStack a1) { return false; }
    default boolean canTakeItem(Container a0, int a1, ItemStack a2) { return false; }
    default int getMaxStackSize() { return 0; }
    default boolean isEmpty() { return false; }
    default ItemStack removeItem(int a0, int a1) { return null; }
    default ItemStack removeItemNoUpdate(int a0) { return null; }
}
