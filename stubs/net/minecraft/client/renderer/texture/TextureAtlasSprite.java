// Stand-in of the host (net.minecraft.client.renderer.texture): generated skeleton.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    public TextureAtlasSprite() {}
}
