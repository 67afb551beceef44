// Stand-in of the host (net.minecraft.client.renderer.texture): a sprite on a texture atlas (no pixels).
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
