// Stand-in of the host (net.minecraft.client.renderer.entity.state): generated skeleton.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public EntityRenderState() {}
}
