// Stand-in of the host (net.minecraft.world.item.crafting): recipes read from data/<ns>/recipe/<path>.json on the class path.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;

public class RecipeManager {
    private final Map<Identifier, Optional<RecipeHolder<?>>> loaded = new HashMap<>();

    // Read on first request; a missing or broken file gives no recipe.
    public Optional<RecipeHolder<?>> byKey(ResourceKey<?> key) {
        // Unlike the game, which parses every recipe when data packs load, this stub reads one
        // file on the first request for its key and caches the answer, so a file that failed stays
        // empty for the rest of the run.
        return loaded.computeIfAbsent(key.identifier(), this::load);
    }

    private Optional<RecipeHolder<?>> load(Identifier id) {
        String path = "data/" + id.getNamespace() + "/recipe/" + id.getPath() + ".json";
        try (InputStream in = RecipeManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return Optional.of(new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, id), read(json)));
        } catch (Exception e) {
            System.err.println("Couldn't load recipe " + id + ": " + e.getMessage());
            return Optional.empty();
        }
    }

    private static Recipe<?> read(JsonObject json) {
        Identifier type = Identifier.parse(json.get("type").getAsString());
        switch (type.toString()) {
            case "minecraft:crafting_shaped": {
                List<String> rows = json.getAsJsonArray("pattern").asList().stream().map(JsonElement::getAsString).toList();
                JsonObject key = json.getAsJsonObject("key");
                int width = rows.getFirst().length();
                List<Optional<Ingredient>> pattern = new ArrayList<>();
                for (String row : rows)
                    for (char c : row.toCharArray())
                        pattern.add(c == ' ' ? Optional.empty() : Optional.of(ingredient(key.get(String.valueOf(c)))));
                return new ShapedRecipe(width, rows.size(), pattern, result(json.getAsJsonObject("result")));
            }
            case "minecraft:crafting_shapeless": {
                List<Ingredient> ingredients = json.getAsJsonArray("ingredients").asList().stream().map(RecipeManager::ingredient).toList();
                // The category, group and notification flag are fixed here rather than read from
                // the JSON, as the game does.
                return new ShapelessRecipe(new Recipe.CommonInfo(true), new ShapelessRecipe.CraftingBookInfo(CraftingBookCategory.MISC, ""),
                        result(json.getAsJsonObject("result")), ingredients);
            }
            default: {
                RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.getValue(type);
                if (serializer == null || serializer.codec() == null) throw new IllegalArgumentException("unknown recipe type " + type);
                return (Recipe<?>) serializer.codec().codec().parse(JsonOps.INSTANCE, json).getOrThrow();
            }
        }
    }

    // An item id or a list of item ids (tags are not read).
    private static Ingredient ingredient(JsonElement json) {
        if (json == null) throw new IllegalArgumentException("pattern key without ingredient");
        List<JsonElement> ids = json.isJsonArray() ? json.getAsJsonArray().asList() : List.of(json);
        return Ingredient.of(ids.stream().map(id -> item(id.getAsString())).toArray(Item[]::new));
    }

    private static ItemStackTemplate result(JsonObject json) {
        int count = json.has("count") ? json.get("count").getAsInt() : 1;
        return ItemStackTemplate.fromNonEmptyStack(new ItemStack(item(json.get("id").getAsString()), count));
    }

    private static Item item(String id) {
        Item air = Items.AIR; // loads the vanilla items before the lookup
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
        if (item == null || item == air) throw new IllegalArgumentException("unknown item " + id);
        return item;
    }
}
