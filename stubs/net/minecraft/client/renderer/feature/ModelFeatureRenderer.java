// Stand-in of the host (net.minecraft.client.renderer.feature): generated skeleton.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
    public ModelFeatureRenderer() {}
    public static class CrumblingOverlay {
        public CrumblingOverlay() {}
    }
}
