// Stand-in of the host (net.minecraft.client.sounds): plays sound instances by reading their streams each tick (no output).
package net.minecraft.client.sounds;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import javax.sound.sampled.AudioFormat;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;

public class SoundManager {
    public static final WeighedSoundEvents INTENTIONALLY_EMPTY_SOUND_EVENT = new WeighedSoundEvents();
    private final SoundBufferLibrary library = new SoundBufferLibrary();
    private final Map<SoundInstance, CompletableFuture<AudioStream>> playing = new LinkedHashMap<>();

    // No sound events are defined in the stand-in.
    public WeighedSoundEvents getSoundEvent(Identifier id) { return null; }

    public void play(SoundInstance instance) {
        if (playing.containsKey(instance)) return;
        WeighedSoundEvents events = instance.resolve(this);
        Sound sound = instance.getSound();
        // getSoundEvent always gives null in this stub, so an instance resolved through it returns
        // at this line and is never added to playing, unlike in the host.
        if (events == null || sound == null) return;
        if (instance.getVolume() <= 0 && !instance.canStartSilent()) return;
        playing.put(instance, instance.getStream(library, sound, false));
    }

    public boolean isActive(SoundInstance instance) { return playing.containsKey(instance); }

    public void stop(SoundInstance instance) {
        CompletableFuture<AudioStream> stream = playing.remove(instance);
        if (stream != null) stream.thenAccept(SoundManager::close);
    }

    // One client tick: tickable sounds tick, then each ready stream gives one tick's worth of audio.
    public void tick() {
        for (Map.Entry<SoundInstance, CompletableFuture<AudioStream>> entry : List.copyOf(playing.entrySet())) {
            SoundInstance instance = entry.getKey();
            if (instance instanceof AbstractTickableSoundInstance tickable) {
                if (!tickable.isStopped()) tickable.tick();
                if (tickable.isStopped()) {
                    stop(instance);
                    continue;
                }
            }
            CompletableFuture<AudioStream> future = entry.getValue();
            if (!future.isDone()) continue;
            if (future.isCompletedExceptionally()) {
                playing.remove(instance);
                continue;
            }
            AudioStream stream = future.join();
            try {
                // The stub only reads and discards one tick's worth of bytes; nothing reaches an
                // audio device, and an empty chunk ends the sound.
                ByteBuffer chunk = stream.read(bytesPerTick(stream.getFormat()));
                if (!chunk.hasRemaining()) stop(instance);
            } catch (IOException exception) {
                stop(instance);
            }
        }
    }

    private static int bytesPerTick(AudioFormat format) {
        int bytes = (int) (format.getSampleRate() * format.getFrameSize() / 20);
        return bytes > 0 ? bytes - bytes % Math.max(1, format.getFrameSize()) : 8192;
    }

    private static void close(AudioStream stream) {
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }
}
