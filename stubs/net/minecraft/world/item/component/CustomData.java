// Stand-in of the host (net.minecraft.world.item.component): free-form tag data on an item stack.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import java.util.function.Consumer;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    public static final Codec<CustomData> CODEC = CompoundTag.CODEC.xmap(CustomData::new, data -> data.tag);

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) { this.tag = tag; }

    public CompoundTag copyTag() { return tag.copy(); }

    // Edits a copy of the stack's tag and stores it back, so shared values stay untouched.
    public static void update(DataComponentType<CustomData> type, ItemStack stack, Consumer<CompoundTag> edit) {
        CompoundTag tag = stack.getOrDefault(type, EMPTY).copyTag();
        edit.accept(tag);
        stack.set(type, new CustomData(tag));
    }

    @Override public boolean equals(Object other) { return other instanceof CustomData data && tag.equals(data.tag); }

    @Override public int hashCode() { return tag.hashCode(); }

    @Override public String toString() { return "CustomData" + tag; }
}
