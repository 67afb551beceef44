// Stand-in of the host (net.minecraft.client.renderer.rendertype): generated skeleton.
package net.minecraft.client.renderer.rendertype;

public class RenderType {
    public RenderType() {}
}
