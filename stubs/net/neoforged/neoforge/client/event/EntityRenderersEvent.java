// Stand-in of the host (net.neoforged.neoforge.client.event): generated skeleton.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class EntityRenderersEvent extends net.neoforged.bus.api.Event {
    public EntityRenderersEvent() {}
    public static class RegisterRenderers extends EntityRenderersEvent {
        public RegisterRenderers() {}
        public <T extends net.minecraft.world.level.block.entity.BlockEntity, S extends net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState> void registerBlockEntityRenderer(BlockEntityType<? extends T> a0, BlockEntityRendererProvider<T,S> a1) {}
        public <T extends net.minecraft.world.entity.Entity> void registerEntityRenderer(EntityType<? extends T> a0, EntityRendererProvider<T> a1) {}
    }
}
