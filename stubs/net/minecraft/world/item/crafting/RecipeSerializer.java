// Stand-in of the host (net.minecraft.world.item.crafting): how a recipe type is read from data and sent.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class RecipeSerializer<T> {
    // The vanilla crafting forms are read by RecipeManager itself.
    public static final RecipeSerializer<ShapedRecipe> SHAPED_RECIPE = new RecipeSerializer<>(null, null);
    public static final RecipeSerializer<ShapelessRecipe> SHAPELESS_RECIPE = new RecipeSerializer<>(null, null);

    private final MapCodec<T> codec;
    private final StreamCodec<RegistryFriendlyByteBuf, T> streamCodec;

    public RecipeSerializer(MapCodec<T> codec, StreamCodec<RegistryFriendlyByteBuf, T> streamCodec) {
        this.codec = codec;
        this.streamCodec = streamCodec;
    }

    public MapCodec<T> codec() { return codec; }

    public StreamCodec<RegistryFriendlyByteBuf, T> streamCodec() { return streamCodec; }
}
