// Stand-in of the host (net.minecraft.client.sounds): generated skeleton.
package net.minecraft.client.sounds;

public interface AudioStream extends java.io.Closeable {
    javax.sound.sampled.AudioFormat getFormat();

    java.nio.ByteBuffer read(int size) throws java.io.IOException;
}
