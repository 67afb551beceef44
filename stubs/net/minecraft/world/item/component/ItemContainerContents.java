// Stand-in of the host (net.minecraft.world.item.component): the stacks stored inside an item, such as a case.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    private record Entry(int slot, ItemStack stack) {}

    private static final Codec<Entry> ENTRY_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.intRange(0, 255).fieldOf("slot").forGetter(Entry::slot),
            ItemStack.CODEC.fieldOf("item").forGetter(Entry::stack)
    ).apply(instance, Entry::new));

    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());
    public static final Codec<ItemContainerContents> CODEC = ENTRY_CODEC.listOf(0, 256).xmap(
            ItemContainerContents::fromEntries, ItemContainerContents::entries);

    // Slot by slot, trailing empty slots left out.
    private final List<ItemStack> items;

    /**
     * No size limit is checked here, unlike the host, which throws past 256 stacks; only the codec
     * caps the count.
     */
    private ItemContainerContents(List<ItemStack> items) { this.items = items; }

    public static ItemContainerContents fromItems(List<ItemStack> stacks) {
        int size = stacks.size();
        while (size > 0 && stacks.get(size - 1).isEmpty()) size--;
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < size; i++) items.add(stacks.get(i).copy());
        return new ItemContainerContents(items);
    }

    public void copyInto(NonNullList<ItemStack> target) {
        for (int i = 0; i < target.size(); i++) target.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
    }

    private static ItemContainerContents fromEntries(List<Entry> entries) {
        List<ItemStack> items = new ArrayList<>();
        for (Entry entry : entries) {
            while (items.size() <= entry.slot()) items.add(ItemStack.EMPTY);
            items.set(entry.slot(), entry.stack());
        }
        return fromItems(items);
    }

    private List<Entry> entries() {
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) if (!items.get(i).isEmpty()) entries.add(new Entry(i, items.get(i)));
        return entries;
    }

    @Override public boolean equals(Object other) {
        if (!(other instanceof ItemContainerContents contents) || contents.items.size() != items.size()) return false;
        for (int i = 0; i < items.size(); i++) if (!ItemStack.matches(items.get(i), contents.items.get(i))) return false;
        return true;
    }

    /**
     * Hashes only the list length, unlike the host, which hashes the stacks as well; equal
     * contents still get equal hashes.
     */
    @Override public int hashCode() { return items.size(); }
}
