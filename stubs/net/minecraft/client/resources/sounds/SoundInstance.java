// Stand-in of the host (net.minecraft.client.resources.sounds): a sound to play: its event, chosen sound and stream.
package net.minecraft.client.resources.sounds;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    static RandomSource createUnseededRandom() { return RandomSource.create(ThreadLocalRandom.current().nextLong()); }

    WeighedSoundEvents resolve(SoundManager manager);

    Sound getSound();

    float getVolume();

    default boolean canStartSilent() { return false; }

    default CompletableFuture<AudioStream> getStream(SoundBufferLibrary library, Sound sound, boolean looping) {
        // With the stub's SoundBufferLibrary this future always fails, so no audio is ever read.
        return library.getStream(sound.getPath(), looping);
    }

    enum Attenuation {
        NONE, LINEAR
    }
}
