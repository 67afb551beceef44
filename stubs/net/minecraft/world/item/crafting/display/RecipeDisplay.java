// Stand-in of the host (net.minecraft.world.item.crafting.display): how a recipe book shows a recipe.
package net.minecraft.world.item.crafting.display;

public interface RecipeDisplay {
}
