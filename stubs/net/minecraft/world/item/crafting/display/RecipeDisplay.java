// Stand-in of the host (net.minecraft.world.item.crafting.display): generated skeleton.
package net.minecraft.world.item.crafting.display;

public interface RecipeDisplay {
}
