// Stand-in of the host (net.minecraft.client.renderer.state.level): generated skeleton.
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {
    public CameraRenderState() {}
}
