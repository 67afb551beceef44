// Stand-in of the host (net.minecraft.world.item.crafting): a kind of recipe, such as furnace smelting.
package net.minecraft.world.item.crafting;

public class RecipeType {
    public static final RecipeType SMELTING = new RecipeType("smelting");

    private final String name;

    private RecipeType(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
