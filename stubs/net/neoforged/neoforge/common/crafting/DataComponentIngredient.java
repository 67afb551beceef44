// Stand-in of the host (NeoForge crafting): an ingredient for an item with a given component value.
package net.neoforged.neoforge.common.crafting;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;

public final class DataComponentIngredient {
    private DataComponentIngredient() {}

    // The mod shows these only in recipe displays and placement, so the item alone stands in.
    public static <T> Ingredient of(DataComponentType<T> type, T value, Item item) { return Ingredient.of(item); }
}
