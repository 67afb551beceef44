// Stand-in of the host (net.minecraft.client.renderer.block.model): the context a block model is shown in.
package net.minecraft.client.renderer.block.model;

public class BlockDisplayContext {
    private BlockDisplayContext() {}

    public static BlockDisplayContext create() { return new BlockDisplayContext(); }
}
