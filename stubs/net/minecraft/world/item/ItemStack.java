// Stand-in of the host (net.minecraft.world.item): generated skeleton.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.FuelValues;

public class ItemStack {
    public static Codec<ItemStack> CODEC;
    public static ItemStack EMPTY;
    public static Codec<ItemStack> OPTIONAL_CODEC;
    public ItemStack() {}
    public net.minecraft.world.InteractionResult useOn(net.minecraft.world.item.context.UseOnContext a0) { return null; }
    public net.minecraft.world.InteractionResult use(net.minecraft.world.level.Level a0, net.minecraft.world.entity.player.Player a1, net.minecraft.world.InteractionHand a2) { return null; }
    public ItemStack(Object a0) {}
    public ItemStack(Object a0, int a1) {}
    public void consume(int a0, Player a1) {}
    public ItemStack consumeAndReturn(int a0, Player a1) { return null; }
    public ItemStack copy() { return null; }
    public ItemStack copyWithCount(int a0) { return null; }
    public <T> T get(DataComponentType<? extends T> a0) { return null; }
    public int getBurnTime(Object a0, FuelValues a1) { return 0; }
    public int getCount() { return 0; }
    public ItemStackTemplate getCraftingRemainder() { return null; }
    public int getDamageValue() { return 0; }
    public Component getHoverName() { return null; }
    public Item getItem() { return null; }
    public int getMaxDamage() { return 0; }
    public int getMaxStackSize() { return 0; }
    public <T> T getOrDefault(DataComponentType<? extends T> a0, T a1) { return null; }
    public boolean is(Item a0) { return false; }
    public boolean isEmpty() { return false; }
    public static boolean isSameItemSameComponents(ItemStack a0, ItemStack a1) { return false; }
    public <T> T set(DataComponentType<T> a0, T a1) { return null; }
    public void setCount(int a0) {}
    public void setDamageValue(int a0) {}
    public void shrink(int a0) {}
    public ItemStack split(int a0) { return null; }
}
