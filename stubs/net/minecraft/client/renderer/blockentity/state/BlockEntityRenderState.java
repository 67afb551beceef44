// Stand-in of the host (net.minecraft.client.renderer.blockentity.state): generated skeleton.
package net.minecraft.client.renderer.blockentity.state;

public class BlockEntityRenderState {
    public int lightCoords;
    public BlockEntityRenderState() {}
}
