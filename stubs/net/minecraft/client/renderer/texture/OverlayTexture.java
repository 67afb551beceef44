// Stand-in of the host (net.minecraft.client.renderer.texture): overlay coordinates; only "no overlay" is used.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int NO_OVERLAY = 0;
}
