// Stand-in of the host (net.minecraft.client.sounds): opens sound files from assets/ on the class path (there is no decoder).
package net.minecraft.client.sounds;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import net.minecraft.resources.Identifier;

public class SoundBufferLibrary {
    public CompletableFuture<AudioStream> getStream(Identifier path, boolean looping) {
        String resource = "assets/" + path.getNamespace() + "/" + path.getPath();
        if (SoundBufferLibrary.class.getClassLoader().getResource(resource) == null) {
            return CompletableFuture.failedFuture(new FileNotFoundException(resource));
        }
        return CompletableFuture.failedFuture(new IOException("the stand-in decodes no sound files: " + resource));
    }
}
