// Stand-in of the host (net.minecraft.client.renderer.blockentity): generated skeleton.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public interface BlockEntityRenderer<T extends BlockEntity, S extends BlockEntityRenderState> {
    default S createRenderState() { return null; }
    default void extractRenderState(T a0, S a1, float a2, Vec3 a3, ModelFeatureRenderer.CrumblingOverlay a4) {}
    default AABB getRenderBoundingBox(T a0) { return null; }
    default int getViewDistance() { return 0; }
    default boolean shouldRenderOffScreen() { return false; }
    default void submit(S a0, PoseStack a1, SubmitNodeCollector a2, CameraRenderState a3) {}
}
