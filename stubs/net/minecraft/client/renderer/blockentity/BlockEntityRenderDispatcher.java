// Stand-in of the host (net.minecraft.client.renderer.blockentity): generated skeleton.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;

public class BlockEntityRenderDispatcher {
    public BlockEntityRenderDispatcher() {}
    public BlockEntityRenderer<BlockEntity,BlockEntityRenderState> getRenderer(BlockEntity a0) { return null; }
    public <R__> R__ submit(BlockEntityRenderState a0, PoseStack a1, SubmitNodeCollector a2, CameraRenderState a3) { return null; }
}
