// Stand-in of the host (net.minecraft.client.renderer.entity): generated skeleton.
package net.minecraft.client.renderer.entity;

public interface EntityRendererProvider<T extends net.minecraft.world.entity.Entity> {
    EntityRenderer<T, ?> create(Context context);
    public static class Context {
        public Context() {}
    }
}
