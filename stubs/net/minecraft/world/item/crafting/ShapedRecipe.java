// Stand-in of the host (net.minecraft.world.item.crafting): a crafting recipe with a fixed pattern.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Optional;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    private final int width;
    private final int height;
    // Row by row; empty cells must stay empty.
    private final List<Optional<Ingredient>> pattern;
    private final ItemStackTemplate result;

    public ShapedRecipe(int width, int height, List<Optional<Ingredient>> pattern, ItemStackTemplate result) {
        this.width = width;
        this.height = height;
        this.pattern = List.copyOf(pattern);
        this.result = result;
    }

    // The pattern may sit anywhere in the grid, also mirrored left to right.
    @Override public boolean matches(CraftingInput input, Level level) {
        // Every offset is tried, so a 2-wide, 1-high pattern in a 3 by 3 grid gets 6 offsets, each
        // also mirrored; the host instead compares a grid already trimmed to its filled cells,
        // size for size.
        for (int dx = 0; dx + width <= input.width(); dx++)
            for (int dy = 0; dy + height <= input.height(); dy++)
                if (matches(input, dx, dy, false) || matches(input, dx, dy, true)) return true;
        return false;
    }

    private boolean matches(CraftingInput input, int dx, int dy, boolean mirrored) {
        for (int x = 0; x < input.width(); x++)
            for (int y = 0; y < input.height(); y++) {
                int px = x - dx, py = y - dy;
                Optional<Ingredient> cell = px < 0 || py < 0 || px >= width || py >= height ? Optional.empty()
                        : pattern.get((mirrored ? width - 1 - px : px) + py * width);
                ItemStack stack = input.getItem(x, y);
                if (cell.isPresent() ? !cell.get().test(stack) : !stack.isEmpty()) return false;
            }
        return true;
    }

    @Override public ItemStack assemble(CraftingInput input) { return result.create(); }

    @Override public RecipeSerializer<ShapedRecipe> getSerializer() { return RecipeSerializer.SHAPED_RECIPE; }
}
