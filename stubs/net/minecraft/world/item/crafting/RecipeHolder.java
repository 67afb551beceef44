// Stand-in of the host (net.minecraft.world.item.crafting): generated skeleton.
package net.minecraft.world.item.crafting;

public class RecipeHolder<T> {
    public RecipeHolder() {}
}
