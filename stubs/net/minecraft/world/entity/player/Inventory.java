// Stand-in of the host (net.minecraft.world.entity.player): a player's 36 slots, hotbar 0-8, main 9-35.
package net.minecraft.world.entity.player;

import java.util.function.Predicate;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * Only the 36 main slots, without Minecraft's armour and offhand slots; setChanged does nothing
 * here, where Minecraft's Inventory counts its changes.
 */
public class Inventory implements Container {
    public static final int SIZE = 36;
    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
    private int selected;

    public Inventory(Player player) { this.player = player; }

    public int getSelectedSlot() { return selected; }

    // Fills matching stacks (selected slot first), then free slots; what fits leaves the stack.
    // True when anything was taken in.
    public boolean add(ItemStack stack) {
        int before = stack.getCount();
        if (stack.isStackable()) {
            merge(selected, stack);
            for (int i = 0; i < SIZE && !stack.isEmpty(); i++) merge(i, stack);
        }
        for (int i = 0; i < SIZE && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) items.set(i, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
        }
        return stack.getCount() < before;
    }

    private void merge(int slot, ItemStack stack) {
        ItemStack target = items.get(slot);
        if (target.isEmpty() || !ItemStack.isSameItemSameComponents(target, stack)) return;
        int moved = Math.min(stack.getCount(), Math.min(target.getMaxStackSize(), getMaxStackSize()) - target.getCount());
        if (moved <= 0) return;
        target.grow(moved);
        stack.shrink(moved);
    }

    public boolean contains(Predicate<ItemStack> test) {
        for (ItemStack stack : items) if (!stack.isEmpty() && test.test(stack)) return true;
        return false;
    }

    @Override public int getContainerSize() { return SIZE; }

    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < SIZE ? items.get(slot) : ItemStack.EMPTY; }

    @Override public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }

    @Override public void setChanged() {}

    @Override public boolean stillValid(Player player) { return player == this.player; }
}
