// Stand-in of the host (the recipe viewer): runs the mod's @JeiPlugin classes with registrations that record what they add; it draws nothing.
package standin;

import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * One object stands for every registration, helper, runtime and ingredient manager JEI would hand
 * a plugin, so all of them share the lists below.
 */
final class RecipeViewer implements IRecipeCategoryRegistration, IJeiHelpers, IGuiHelper, IRecipeRegistration,
        IRecipeCatalystRegistration, IJeiRuntime, IIngredientManager {
    private final List<IRecipeCategory<?>> categories = new ArrayList<>();
    private final Map<RecipeType<?>, List<?>> recipes = new LinkedHashMap<>();
    private final Map<RecipeType<?>, List<ItemLike>> catalysts = new LinkedHashMap<>();
    private final List<String> info = new ArrayList<>();
    private final List<String> hidden = new ArrayList<>();
    private final List<String> drawn = new ArrayList<>();

    private record Drawable(String what, List<String> drawn) implements IDrawable {
        @Override public void draw(GuiGraphicsExtractor graphics, int x, int y) { drawn.add(what + " at " + x + "," + y); }
    }

    private record Slot(String role, int x, int y, List<ItemStack> items) implements IRecipeSlotBuilder {
        @Override public IRecipeSlotBuilder add(ItemLike item) { return addItemStacks(List.of(new ItemStack(item))); }
        @Override public IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks) { items.addAll(stacks); return this; }
        /**
         * Slot backgrounds are ignored here, where JEI draws them behind the slot.
         */
        @Override public IRecipeSlotBuilder setStandardSlotBackground() { return this; }
        @Override public IRecipeSlotBuilder setOutputSlotBackground() { return this; }
    }

    private record Layout(List<Slot> slots) implements IRecipeLayoutBuilder {
        @Override public IRecipeSlotBuilder addInputSlot(int x, int y) { return add(new Slot("input", x, y, new ArrayList<>())); }
        @Override public IRecipeSlotBuilder addOutputSlot(int x, int y) { return add(new Slot("output", x, y, new ArrayList<>())); }
        private Slot add(Slot slot) { slots.add(slot); return slot; }
    }

    // As the viewer finds them: every class of the mod's package annotated @JeiPlugin, each step over all plugins.
    static RecipeViewer start(Class<?> mod) {
        RecipeViewer viewer = new RecipeViewer();
        List<IModPlugin> plugins = new ArrayList<>();
        try {
            Path root = Path.of(mod.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isRegularFile(root)) root = FileSystems.newFileSystem(root).getPath("/");
            try (Stream<Path> files = Files.walk(root.resolve(mod.getPackageName().replace('.', '/')))) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                    String name = root.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                    Class<?> c = Class.forName(name, false, mod.getClassLoader());
                    if (c.isAnnotationPresent(JeiPlugin.class)) plugins.add((IModPlugin) c.getDeclaredConstructor().newInstance());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not load the mod's @JeiPlugin classes", e);
        }
        // Only these four plugin steps run; JEI also calls the plugin's other register methods,
        // such as those for item subtypes and GUI handlers.
        plugins.forEach(p -> p.registerCategories(viewer));
        plugins.forEach(p -> p.registerRecipes(viewer));
        plugins.forEach(p -> p.registerRecipeCatalysts(viewer));
        plugins.forEach(p -> p.onRuntimeAvailable(viewer));
        return viewer;
    }

    @Override public IJeiHelpers getJeiHelpers() { return this; }

    @Override public IGuiHelper getGuiHelper() { return this; }

    @Override public IDrawable createDrawableItemLike(ItemLike item) { return new Drawable(id(new ItemStack(item)), drawn); }

    @Override public IDrawable createAnimatedRecipeArrow(int ticksPerCycle) { return new Drawable("arrow of " + ticksPerCycle + " ticks", drawn); }

    @Override public void addRecipeCategories(IRecipeCategory<?>... added) { categories.addAll(List.of(added)); }

    /**
     * A second call for the same type replaces the earlier list, where JEI adds the new recipes to
     * those already registered.
     */
    @Override public <T> void addRecipes(RecipeType<T> type, List<T> list) { recipes.put(type, list); }

    @Override public void addItemStackInfo(ItemStack stack, Component... lines) {
        info.add(id(stack) + ": " + Arrays.stream(lines).map(Component::getString).collect(Collectors.joining(" ")));
    }

    @Override public void addCraftingStation(RecipeType<?> type, ItemLike... stations) {
        catalysts.computeIfAbsent(type, t -> new ArrayList<>()).addAll(List.of(stations));
    }

    @Override public IIngredientManager getIngredientManager() { return this; }

    @Override public <V> void removeIngredientsAtRuntime(IIngredientType<V> type, Collection<V> ingredients) {
        // Each ingredient is cast to an item stack and only noted by id; JEI hides ingredients of
        // the given type from its list.
        for (V v : ingredients) hidden.add(id((ItemStack) v));
    }

    // What the console's `jei` prints: each category with its recipes laid out and drawn, catalysts, info pages, hidden items.
    String report() {
        List<String> out = new ArrayList<>();
        for (IRecipeCategory<?> category : categories) show(category, out);
        for (String page : info) out.add("info " + page);
        out.add("hidden: " + String.join(", ", hidden));
        return String.join("\n", out);
    }

    private <T> void show(IRecipeCategory<T> category, List<String> out) {
        RecipeType<T> type = category.getRecipeType();
        out.add("category " + type.uid() + " \"" + category.getTitle().getString() + "\" " + category.getWidth() + "x"
                + category.getHeight());
        for (Object r : recipes.getOrDefault(type, List.of())) {
            T recipe = type.recipeClass().cast(r);
            out.add("  recipe " + recipe);
            Layout layout = new Layout(new ArrayList<>());
            category.setRecipe(layout, recipe, new IFocusGroup() {});
            for (Slot s : layout.slots()) {
                out.add("    " + s.role() + " " + s.x() + "," + s.y() + ": " + s.items().stream().map(RecipeViewer::id).collect(Collectors.joining("|")));
            }
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
            drawn.clear();
            category.draw(recipe, new IRecipeSlotsView() {}, graphics, 0, 0);
            for (String d : drawn) out.add("    drawn: " + d);
            for (String text : graphics.drawnText()) out.add("    text: " + text);
        }
        out.add("  catalysts: " + catalysts.getOrDefault(type, List.of()).stream().map(s -> id(new ItemStack(s)))
                .collect(Collectors.joining(", ")));
    }

    private static String id(ItemStack stack) { return String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem())); }
}
