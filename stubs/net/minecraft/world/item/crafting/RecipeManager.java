// Stand-in of the host (net.minecraft.world.item.crafting): generated skeleton.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceKey;

public class RecipeManager {
    public RecipeManager() {}
    public java.util.Optional<RecipeHolder<?>> byKey(ResourceKey<?> a0) { return null; }
}
