// Stand-in of the host (net.minecraft.client.renderer.block.model): generated skeleton.
package net.minecraft.client.renderer.block.model;

public class BlockDisplayContext {
    public BlockDisplayContext() {}
    public static BlockDisplayContext create() { return null; }
}
