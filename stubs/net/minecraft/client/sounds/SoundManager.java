// Stand-in of the host (net.minecraft.client.sounds): generated skeleton.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;

public class SoundManager {
    public static WeighedSoundEvents INTENTIONALLY_EMPTY_SOUND_EVENT;
    public SoundManager() {}
    public WeighedSoundEvents getSoundEvent(Identifier a0) { return null; }
    public boolean isActive(SoundInstance a0) { return false; }
    public void play(SoundInstance a0) {}
    public void stop(SoundInstance a0) {}
}
