// Stand-in of the host (net.minecraft.world.item.crafting): generated skeleton.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class RecipeSerializer<T> {
    public RecipeSerializer() {}
    public RecipeSerializer(MapCodec<T> a0, StreamCodec<RegistryFriendlyByteBuf,T> a1) {}
}
