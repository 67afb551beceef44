// Stand-in of the host (net.minecraft.world.item): generated skeleton.
package net.minecraft.world.item;

public class ItemStackTemplate {
    public ItemStackTemplate() {}
    public ItemStackTemplate(Item a0) {}
    public ItemStack create() { return null; }
    public static ItemStackTemplate fromNonEmptyStack(ItemStack a0) { return null; }
}
