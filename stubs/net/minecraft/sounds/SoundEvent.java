// Stand-in of the host (net.minecraft.sounds): a sound by its id (nothing is played).
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public class SoundEvent {
    private final Identifier location;

    public SoundEvent() { this(Identifier.withDefaultNamespace("empty")); }

    private SoundEvent(Identifier location) { this.location = location; }

    public static SoundEvent createVariableRangeEvent(Identifier location) { return new SoundEvent(location); }

    public Identifier location() { return location; }
}
