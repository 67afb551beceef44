// Stand-in of the host (com.mojang.blaze3d.platform): an RGBA image whose pixels live in a direct buffer.
package com.mojang.blaze3d.platform;

import java.nio.ByteBuffer;

public class NativeImage {
    private final ByteBuffer pixels;

    public NativeImage(int width, int height, boolean clear) {
        pixels = ByteBuffer.allocateDirect(width * height * 4);
    }

    public ByteBuffer getPixelBytes() { return pixels; }
}
