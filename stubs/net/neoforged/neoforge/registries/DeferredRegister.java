// Stand-in of the host (net.neoforged.neoforge.registries): generated skeleton.
package net.neoforged.neoforge.registries;

import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class DeferredRegister<T> {
    public DeferredRegister() {}
    public static <T> DeferredRegister<T> create(ResourceKey<?> a0, String a1) { return null; }
    public static DeferredRegister.Blocks createBlocks(String a0) { return null; }
    public static DeferredRegister.Items createItems(String a0) { return null; }
    public void register(net.neoforged.bus.api.IEventBus a0) {}
    public <I extends T> DeferredHolder<T,I> register(String a0, Supplier<? extends I> a1) { return null; }
    public static class Blocks extends DeferredRegister<Block> {
        public Blocks() {}
        public <B extends Block> DeferredBlock<B> registerBlock(String a0, Function<BlockBehaviour.Properties,? extends B> a1, UnaryOperator<BlockBehaviour.Properties> a2) { return null; }
    }
    public static class Items extends DeferredRegister<Item> {
        public Items() {}
        public <I extends Item> DeferredItem<I> registerItem(String a0, Function<Item.Properties,? extends I> a1) { return null; }
        public DeferredItem<BlockItem> registerSimpleBlockItem(DeferredHolder<Block,?> a0) { return null; }
    }
}
