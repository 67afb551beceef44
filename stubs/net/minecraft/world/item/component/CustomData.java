// Stand-in of the host (net.minecraft.world.item.component): generated skeleton.
package net.minecraft.world.item.component;

import java.util.function.Consumer;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class CustomData {
    public static CustomData EMPTY;
    public CustomData() {}
    public CompoundTag copyTag() { return null; }
    public static void update(DataComponentType<CustomData> a0, ItemStack a1, Consumer<CompoundTag> a2) {}
}
