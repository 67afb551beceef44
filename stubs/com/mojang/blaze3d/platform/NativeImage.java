// Stand-in of the host (com.mojang.blaze3d.platform): generated skeleton.
package com.mojang.blaze3d.platform;

public class NativeImage {
    public NativeImage() {}
    public NativeImage(int a0, int a1, boolean a2) {}
    public java.nio.ByteBuffer getPixelBytes() { return null; }
}
