// Stand-in of the host (net.minecraft.client.particle): generated skeleton.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

public interface SpriteSet {
    default TextureAtlasSprite get(RandomSource a0) { return null; }
}
