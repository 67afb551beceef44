// Stand-in of the host (net.minecraft.client.renderer.state.level): the particle quads of a frame (nothing is kept).
package net.minecraft.client.renderer.state.level;

public class QuadParticleRenderState {
}
