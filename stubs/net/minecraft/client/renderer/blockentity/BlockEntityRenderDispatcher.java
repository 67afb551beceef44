// Stand-in of the host (net.minecraft.client.renderer.blockentity): one renderer per block-entity type, made from the registered providers.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers = new HashMap<>();

    @SuppressWarnings("unchecked")
    public BlockEntityRenderer<BlockEntity, BlockEntityRenderState> getRenderer(BlockEntity blockEntity) {
        return (BlockEntityRenderer<BlockEntity, BlockEntityRenderState>) renderer(blockEntity.getType());
    }

    private BlockEntityRenderer<?, ?> renderer(BlockEntityType<?> type) {
        // Each renderer is made on its first lookup, unlike the game, which builds them all on
        // resource reload. A type with no provider stores nothing, so its provider is asked again
        // on the next lookup.
        return renderers.computeIfAbsent(type, key -> {
            BlockEntityRendererProvider<?, ?> provider = EntityRenderersEvent.RegisterRenderers.blockEntityRenderer(key);
            return provider == null ? null : provider.create(new BlockEntityRendererProvider.Context());
        });
    }

    @SuppressWarnings("unchecked")
    public void submit(BlockEntityRenderState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        var renderer = (BlockEntityRenderer<BlockEntity, BlockEntityRenderState>) renderer(state.blockEntityType);
        if (renderer != null) renderer.submit(state, pose, collector, camera);
    }
}
