// Stand-in of the host (net.neoforged.neoforge.registries): generated skeleton.
package net.neoforged.neoforge.registries;

import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public class DeferredBlock<B extends Block> extends DeferredHolder<Block, B> implements ItemLike {
    public DeferredBlock() {}
}
