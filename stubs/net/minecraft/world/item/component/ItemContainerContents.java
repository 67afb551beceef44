// Stand-in of the host (net.minecraft.world.item.component): generated skeleton.
package net.minecraft.world.item.component;

import net.minecraft.world.item.ItemStack;
import com.mojang.serialization.Codec;
import net.minecraft.core.NonNullList;

public class ItemContainerContents {
    public static Codec<ItemContainerContents> CODEC;
    public static ItemContainerContents EMPTY;
    public ItemContainerContents() {}
    public void copyInto(NonNullList<ItemStack> a0) {}
    public static ItemContainerContents fromItems(NonNullList a0) { return null; }
}
