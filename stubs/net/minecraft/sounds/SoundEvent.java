// Stand-in of the host (net.minecraft.sounds): generated skeleton.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public class SoundEvent {
    public SoundEvent() {}
    public static SoundEvent createVariableRangeEvent(Identifier a0) { return null; }
    public Identifier location() { return null; }
}
