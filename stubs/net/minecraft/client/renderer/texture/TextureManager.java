// Stand-in of the host (net.minecraft.client.renderer.texture): generated skeleton.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public class TextureManager {
    public TextureManager() {}
    public <R__> R__ register(Identifier a0, DynamicTexture a1) { return null; }
    public <R__> R__ release(Identifier a0) { return null; }
}
