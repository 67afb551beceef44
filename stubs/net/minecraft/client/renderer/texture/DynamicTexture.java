// Stand-in of the host (net.minecraft.client.renderer.texture): generated skeleton.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.util.function.Supplier;

public class DynamicTexture {
    public DynamicTexture() {}
    public DynamicTexture(Supplier a0, Object a1) {}
    public NativeImage getPixels() { return null; }
    public <R__> R__ upload() { return null; }
}
