// Stand-in of the host (net.minecraft.sounds): the host's sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public class SoundEvents {
    public static final SoundEvent BUCKET_FILL = SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("item.bucket.fill"));

    public SoundEvents() {}
}
