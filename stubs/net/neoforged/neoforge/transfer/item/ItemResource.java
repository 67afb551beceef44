// Stand-in of the host (NeoForge transfer API): a kind of item with its data components, without a count.
package net.neoforged.neoforge.transfer.item;

import net.minecraft.world.item.ItemStack;

public final class ItemResource {
    public static final ItemResource EMPTY = new ItemResource(ItemStack.EMPTY);

    private final ItemStack stack;

    private ItemResource(ItemStack stack) { this.stack = stack; }

    public static ItemResource of(ItemStack stack) { return stack.isEmpty() ? EMPTY : new ItemResource(stack.copyWithCount(1)); }

    public boolean isEmpty() { return this == EMPTY; }

    public boolean matches(ItemStack other) { return !isEmpty() && ItemStack.isSameItemSameComponents(stack, other); }

    public ItemStack toStack(int count) { return isEmpty() || count <= 0 ? ItemStack.EMPTY : stack.copyWithCount(count); }

    @Override public boolean equals(Object other) { return other instanceof ItemResource resource && (resource == this || matches(resource.stack)); }

    @Override public int hashCode() { return isEmpty() ? 0 : System.identityHashCode(stack.getItem()); }
}
