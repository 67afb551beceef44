// Stand-in of the host (net.minecraft.client.renderer.culling): generated skeleton.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    public Frustum() {}
    public boolean isVisible(AABB a0) { return false; }
}
