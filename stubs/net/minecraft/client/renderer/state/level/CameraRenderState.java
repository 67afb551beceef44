// Stand-in of the host (net.minecraft.client.renderer.state.level): the camera's state for a frame.
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {
}
