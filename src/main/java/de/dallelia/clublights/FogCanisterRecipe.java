/*
 * Shapeless crafting recipe that fills a fog canister of size 5 or 10 with fluid kind 0-2. The
 * base recipe matches plain items, then matches reads each canister's fluid so that the target
 * canister is empty and, for size 10, both 5 L inputs are exactly full. The recipe book and
 * placement use a stricter ingredient list that shows full canisters. The serializer rebuilds the
 * whole recipe from only its size and kind.
 */
package de.dallelia.clublights;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.common.crafting.DataComponentIngredient;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Fills an empty 5 L canister from water buckets and an additive, or an empty
 * 10 L canister from two full 5 L canisters of the same fluid. */
public final class FogCanisterRecipe extends ShapelessRecipe {
    /**
     * Canister size in litres; only 5 selects the small recipe, and any other value selects the 10
     * L one.
     */
    public final int size;
    public final int kind;

    public FogCanisterRecipe(int size, int kind) {
        super(new Recipe.CommonInfo(true),
                new CraftingBookInfo(CraftingBookCategory.MISC, ""),
                new ItemStackTemplate(FogFluids.FILLED.get((size == 5 ? 0 : 3) + kind).get()),
                ingredients(size, kind, false));
        this.size = size;
        this.kind = kind;
    }

    /**
     * With fullCanisters false the 10 L recipe accepts any item of the filled 5 L type and leaves
     * the fill check to matches; with true it requires the exact content of a full 5 L canister,
     * for display and placement.
     */
    private static List<Ingredient> ingredients(int size, int kind, boolean fullCanisters) {
        ArrayList<Ingredient> ingredients = new ArrayList<>();
        ingredients.add(Ingredient.of(size == 5 ? FogFluids.CAN5.get() : FogFluids.CAN10.get()));
        if (size == 5) {
            for (int i = 0; i < 5; i++) ingredients.add(Ingredient.of(Items.WATER_BUCKET));
            // Kind 0 uses sugar, 1 a feather and any other kind a honey bottle.
            ingredients.add(Ingredient.of(kind == 0 ? Items.SUGAR : kind == 1 ? Items.FEATHER : Items.HONEY_BOTTLE));
        } else for (int i = 0; i < 2; i++) ingredients.add(fullCanisters
                ? DataComponentIngredient.of(FogFluids.CONTENT.get(),
                        FogFluids.filled(5, kind).get(FogFluids.CONTENT.get()), FogFluids.FILLED.get(kind).get())
                : Ingredient.of(FogFluids.FILLED.get(kind).get()));
        return ingredients;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // The shapeless item match runs first; the loop then checks fluid contents, skipping
        // stacks for which FogFluids.capacity reports 0.
        if (!super.matches(input, level)) return false;
        for (ItemStack stack : input.items()) {
            if (stack.isEmpty()) continue;
            if (FogFluids.capacity(stack) == 0) continue;
            SimpleFluidContent fluid = stack.getOrDefault(FogFluids.CONTENT.get(), SimpleFluidContent.EMPTY);
            // The empty canister of the target size must hold nothing; any other canister must
            // hold exactly 5000 of the kind's source fluid, so one at 4999 or of another kind
            // blocks the craft.
            if (stack.is(size == 5 ? FogFluids.CAN5.get() : FogFluids.CAN10.get())) {
                if (!fluid.isEmpty()) return false;
            } else if (fluid.getAmount() != 5000 || !fluid.is(FogFluids.SOURCES.get(kind).get())) return false;
        }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        // The output is a new filled canister, built without reading the input stacks.
        return FogFluids.filled(size, kind);
    }

    @Override
    public ItemStackTemplate result() {
        // Reports the filled stack rather than the bare item given to the superclass, so previews
        // show the content.
        return ItemStackTemplate.fromNonEmptyStack(FogFluids.filled(size, kind));
    }

    @Override
    public List<RecipeDisplay> display() {
        // Shown at a crafting table, with full canisters as inputs.
        return List.of(new ShapelessCraftingRecipeDisplay(
                ingredients(size, kind, true).stream().map(Ingredient::display).toList(),
                new SlotDisplay.ItemStackSlotDisplay(result()),
                new SlotDisplay.ItemSlotDisplay(Items.CRAFTING_TABLE)));
    }

    @Override
    protected PlacementInfo createPlacementInfo() {
        return PlacementInfo.create(ingredients(size, kind, true));
    }

    @Override
    public RecipeSerializer<ShapelessRecipe> getSerializer() {
        return SERIALIZER.get();
    }

    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "clublights");

    /**
     * JSON stores large as 0 or 1 and fluid as 0-2, and large 1 becomes size 10; the getters cast
     * because the serializer is typed to ShapelessRecipe.
     */
    private static final MapCodec<ShapelessRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.intRange(0, 1).fieldOf("large").forGetter(recipe -> ((FogCanisterRecipe) recipe).size == 10 ? 1 : 0),
            Codec.intRange(0, 2).fieldOf("fluid").forGetter(recipe -> ((FogCanisterRecipe) recipe).kind)
    ).apply(instance, (large, kind) -> new FogCanisterRecipe(large == 1 ? 10 : 5, kind)));

    /**
     * The network form sends size itself, 5 or 10, rather than the large flag, and passes it
     * straight to the constructor.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, ShapelessRecipe> STREAM = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, recipe -> ((FogCanisterRecipe) recipe).size,
            ByteBufCodecs.VAR_INT, recipe -> ((FogCanisterRecipe) recipe).kind,
            FogCanisterRecipe::new);

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<ShapelessRecipe>> SERIALIZER =
            SERIALIZERS.register("fog_canister_fill", () -> new RecipeSerializer<>(CODEC, STREAM));

}
