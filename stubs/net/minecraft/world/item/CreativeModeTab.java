// Stand-in of the host (net.minecraft.world.item): generated skeleton.
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    public CreativeModeTab() {}
    public static CreativeModeTab.Builder builder() { return null; }
    public static class Builder {
        public Builder() {}
        public CreativeModeTab build() { return null; }
        public CreativeModeTab.Builder displayItems(CreativeModeTab.DisplayItemsGenerator a0) { return null; }
        public CreativeModeTab.Builder icon(Supplier<ItemStack> a0) { return null; }
        public CreativeModeTab.Builder title(Component a0) { return null; }
    }
    public interface DisplayItemsGenerator {
        void accept(CreativeModeTab.ItemDisplayParameters parameters, CreativeModeTab.Output output);
    }
    public static class ItemDisplayParameters {
        public ItemDisplayParameters() {}
    }
    public interface Output {
        default void accept(ItemStack a0) {}
        default void accept(ItemLike a0) {}
    }
}
