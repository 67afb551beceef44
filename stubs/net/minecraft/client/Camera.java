// Stand-in of the host (net.minecraft.client): generated skeleton.
package net.minecraft.client;

import net.minecraft.client.renderer.culling.Frustum;

public class Camera {
    public Camera() {}
    public Frustum getCullFrustum() { return null; }
}
