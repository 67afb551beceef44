// Stand-in of the host (net.minecraft.world.item): a recipe's or remainder's stack, copied out on use.
package net.minecraft.world.item;

public final class ItemStackTemplate {
    private final ItemStack stack;

    public ItemStackTemplate(Item item) { this(new ItemStack(item)); }

    private ItemStackTemplate(ItemStack stack) { this.stack = stack; }

    public ItemStack create() { return stack.copy(); }

    public static ItemStackTemplate fromNonEmptyStack(ItemStack stack) {
        if (stack.isEmpty()) throw new IllegalArgumentException("Empty stack in template");
        return new ItemStackTemplate(stack.copy());
    }
}
