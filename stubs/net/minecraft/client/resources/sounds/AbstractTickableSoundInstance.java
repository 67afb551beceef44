// Stand-in of the host (net.minecraft.client.resources.sounds): generated skeleton.
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.sounds.SoundSource;

public class AbstractTickableSoundInstance implements SoundInstance {
    public SoundInstance.Attenuation attenuation;
    public boolean relative;
    public Sound sound;
    public float volume;
    public double x;
    public double y;
    public double z;
    public AbstractTickableSoundInstance() {}
    public AbstractTickableSoundInstance(Object a0, SoundSource a1, Object a2) {}
    public WeighedSoundEvents resolve(SoundManager a0) { return null; }
    public <R__> R__ stop() { return null; }
    public boolean canStartSilent() { return false; }
    public java.util.concurrent.CompletableFuture<AudioStream> getStream(SoundBufferLibrary a0, Sound a1, boolean a2) { return null; }
    protected void tick() {}
}
