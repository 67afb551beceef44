// Stand-in of the host (net.minecraft.client.renderer.block): generated skeleton.
package net.minecraft.client.renderer.block;

import net.minecraft.client.renderer.block.model.BlockDisplayContext;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelResolver {
    public BlockModelResolver() {}
    public void update(BlockModelRenderState a0, BlockState a1, BlockDisplayContext a2) {}
}
