// Stand-in of the host (net.minecraft.client): the view camera; its frustum sees everything.
package net.minecraft.client;

import net.minecraft.client.renderer.culling.Frustum;

public class Camera {
    private final Frustum frustum = new Frustum();

    public Frustum getCullFrustum() { return frustum; }
}
