// Stand-in of the host (net.minecraft.sounds): generated skeleton.
package net.minecraft.sounds;

public class SoundEvents {
    public static SoundEvent BUCKET_FILL;
    public SoundEvents() {}
}
