// Stand-in of the host (net.minecraft.world.item.crafting): a test for one recipe input, with the items it shows.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    private final List<Item> items;
    private final Predicate<ItemStack> test;

    public Ingredient(List<Item> items, Predicate<ItemStack> test) {
        this.items = items;
        this.test = test;
    }

    public static Ingredient of(ItemLike... items) {
        List<Item> list = Arrays.stream(items).map(ItemLike::asItem).toList();
        return new Ingredient(list, stack -> list.contains(stack.getItem()));
    }

    @Override public boolean test(ItemStack stack) { return !stack.isEmpty() && test.test(stack); }

    public SlotDisplay display() {
        return items.size() == 1 ? new SlotDisplay.ItemSlotDisplay(items.getFirst())
                : new SlotDisplay.Composite(items.stream().<SlotDisplay>map(SlotDisplay.ItemSlotDisplay::new).toList());
    }
}
