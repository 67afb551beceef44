// Stand-in of the host (net.neoforged.neoforge.common.crafting): generated skeleton.
package net.neoforged.neoforge.common.crafting;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.fluids.SimpleFluidContent;

public class DataComponentIngredient {
    public DataComponentIngredient() {}
    public static Ingredient of(DataComponentType a0, SimpleFluidContent a1, Item a2) { return null; }
}
