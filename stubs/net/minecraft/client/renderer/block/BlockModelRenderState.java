// Stand-in of the host (net.minecraft.client.renderer.block): a block model ready to draw (there are no models; nothing is drawn).
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;

public class BlockModelRenderState {
    public void submitMultiLayer(PoseStack pose, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {}
}
