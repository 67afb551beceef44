// Stand-in of the host (net.minecraft.sounds): generated skeleton.
package net.minecraft.sounds;

public enum SoundSource {
    PLAYERS, RECORDS;
}
