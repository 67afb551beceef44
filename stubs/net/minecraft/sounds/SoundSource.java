// Stand-in of the host (net.minecraft.sounds): the volume category of a sound.
package net.minecraft.sounds;

public enum SoundSource {
    PLAYERS, RECORDS;
}
