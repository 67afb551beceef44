// Stand-in of the host (net.minecraft.client.renderer.entity.state): what an entity renderer extracted for a frame.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
}
