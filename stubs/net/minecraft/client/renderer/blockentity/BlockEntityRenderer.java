// Stand-in of the host (net.minecraft.client.renderer.blockentity): extracts a block entity's render state and submits it.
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
    // Full brightness (block light 15, sky light 15): the stand-in has no light engine.
    int FULL_BRIGHT = 0xF000F0;

    /**
     * Returns null by default in this stub, while in the host each renderer has to supply its own
     * state object.
     */
    default S createRenderState() { return null; }

    default void extractRenderState(T blockEntity, S state, float partialTick, Vec3 cameraPosition, ModelFeatureRenderer.CrumblingOverlay crumbling) {
        state.blockPos = blockEntity.getBlockPos();
        state.blockState = blockEntity.getBlockState();
        state.blockEntityType = blockEntity.getType();
        // The light is always FULL_BRIGHT here, and partialTick, cameraPosition and the crumbling
        // overlay are ignored; the host reads the light from the level at the block position.
        state.lightCoords = FULL_BRIGHT;
    }

    default void submit(S state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {}

    default boolean shouldRenderOffScreen() { return false; }

    default int getViewDistance() { return 64; }

    default AABB getRenderBoundingBox(T blockEntity) { return new AABB(blockEntity.getBlockPos()); }
}
