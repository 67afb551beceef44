// Stand-in of the host (net.minecraft.client.sounds): the sounds of one sound event; the stand-in defines none.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.util.RandomSource;

public class WeighedSoundEvents {
    public Sound getSound(RandomSource random) { return null; }
}
