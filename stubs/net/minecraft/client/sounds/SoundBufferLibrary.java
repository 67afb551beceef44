// Stand-in of the host (net.minecraft.client.sounds): generated skeleton.
package net.minecraft.client.sounds;

import net.minecraft.resources.Identifier;

public class SoundBufferLibrary {
    public SoundBufferLibrary() {}
    public java.util.concurrent.CompletableFuture<AudioStream> getStream(Identifier a0, boolean a1) { return null; }
}
