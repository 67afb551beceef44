// Stand-in of the host (net.minecraft.world.item): a creative tab, its items listed when it is built.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> icon;
    private final List<ItemStack> displayItems;

    private CreativeModeTab(Component displayName, Supplier<ItemStack> icon, List<ItemStack> displayItems) {
        this.displayName = displayName;
        this.icon = icon;
        this.displayItems = displayItems;
    }

    public static CreativeModeTab.Builder builder() { return new Builder(); }

    public Component getDisplayName() { return displayName; }

    /**
     * Calls the supplier on every call, unlike the game, which stores the icon stack the first
     * time.
     */
    public ItemStack getIconItem() { return icon == null ? ItemStack.EMPTY : icon.get(); }

    public List<ItemStack> getDisplayItems() { return displayItems; }

    public static class Builder {
        private Component title;
        private Supplier<ItemStack> icon;
        private DisplayItemsGenerator generator = (parameters, output) -> {};

        // Runs the generator once, in accept order.
        public CreativeModeTab build() {
            List<ItemStack> items = new ArrayList<>();
            generator.accept(new ItemDisplayParameters(), items::add);
            return new CreativeModeTab(title, icon, List.copyOf(items));
        }

        public CreativeModeTab.Builder displayItems(CreativeModeTab.DisplayItemsGenerator generator) {
            this.generator = generator;
            return this;
        }

        public CreativeModeTab.Builder icon(Supplier<ItemStack> icon) {
            this.icon = icon;
            return this;
        }

        public CreativeModeTab.Builder title(Component title) {
            this.title = title;
            return this;
        }
    }

    public interface DisplayItemsGenerator {
        void accept(CreativeModeTab.ItemDisplayParameters parameters, CreativeModeTab.Output output);
    }

    public static class ItemDisplayParameters {}

    public interface Output {
        void accept(ItemStack stack);

        default void accept(ItemLike item) { accept(new ItemStack(item)); }
    }
}
