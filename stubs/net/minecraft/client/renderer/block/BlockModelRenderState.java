// Stand-in of the host (net.minecraft.client.renderer.block): generated skeleton.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;

public class BlockModelRenderState {
    public BlockModelRenderState() {}
    public <R__> R__ submitMultiLayer(PoseStack a0, SubmitNodeCollector a1, int a2, int a3, int a4) { return null; }
}
