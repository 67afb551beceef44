// Stand-in of the host (net.minecraft.client.renderer.feature): model drawing; only the crumbling overlay type is used.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
    public static class CrumblingOverlay {
    }
}
