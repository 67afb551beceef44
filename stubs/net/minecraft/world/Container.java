// Stand-in of the host (net.minecraft.world): a fixed set of item slots.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface Container {
    /**
     * Size and slot reads and writes have do-nothing defaults here; the game's Container leaves
     * them to each implementation.
     */
    default int getContainerSize() { return 0; }

    default ItemStack getItem(int slot) { return ItemStack.EMPTY; }

    default void setItem(int slot, ItemStack stack) {}

    default void setChanged() {}

    default boolean stillValid(Player player) { return true; }

    default boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }

    default ItemStack removeItem(int slot, int amount) {
        ItemStack taken = getItem(slot).split(amount);
        if (!taken.isEmpty()) setChanged();
        return taken;
    }

    default ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    default void clearContent() {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, ItemStack.EMPTY);
    }

    default int getMaxStackSize() { return 99; }

    default boolean canPlaceItem(int slot, ItemStack stack) { return true; }

    default boolean canTakeItem(Container target, int slot, ItemStack stack) { return true; }

    // The block entity is still in place and the player within reach of it.
    static boolean stillValidBlockEntity(BlockEntity entity, Player player) {
        return !entity.isRemoved() && entity.getLevel() != null
                && entity.getLevel().getBlockEntity(entity.getBlockPos()) == entity
                && player.isWithinBlockInteractionRange(entity.getBlockPos(), 4.0);
    }
}
