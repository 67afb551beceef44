// Stand-in of the host (net.minecraft.client.resources.sounds): generated skeleton.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
    static <R__> R__ createUnseededRandom() { return null; }
    public enum Attenuation {
        NONE, LINEAR;
    }
}
