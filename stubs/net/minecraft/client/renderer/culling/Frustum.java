// Stand-in of the host (net.minecraft.client.renderer.culling): the view volume; with no real view every box counts as visible.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    public boolean isVisible(AABB box) { return true; }
}
