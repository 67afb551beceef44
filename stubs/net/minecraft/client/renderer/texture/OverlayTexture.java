// Stand-in of the host (net.minecraft.client.renderer.texture): generated skeleton.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static int NO_OVERLAY;
    public OverlayTexture() {}
}
