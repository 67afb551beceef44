// Stand-in of the host (net.minecraft.client.renderer.entity): generated skeleton.
package net.minecraft.client.renderer.entity;

public class EntityRenderer<T, S> {
    public EntityRenderer() {}
    public EntityRenderer(EntityRendererProvider.Context a0) {}
    public S createRenderState() { return null; }
}
