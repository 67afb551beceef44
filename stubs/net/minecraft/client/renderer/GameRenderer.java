// Stand-in of the host (net.minecraft.client.renderer): generated skeleton.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    public GameRenderer() {}
    public Camera mainCamera() { return null; }
}
