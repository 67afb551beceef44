// Stand-in of the host (net.minecraft.client.sounds): generated skeleton.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.util.RandomSource;

public class WeighedSoundEvents {
    public WeighedSoundEvents() {}
    public Sound getSound(RandomSource a0) { return null; }
}
