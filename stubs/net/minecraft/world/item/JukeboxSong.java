// Stand-in of the host (net.minecraft.world.item): a song a disc plays, with its sound and length.
package net.minecraft.world.item;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

public record JukeboxSong(Holder<SoundEvent> soundEvent, float lengthInSeconds) {
    public static Optional<Holder<JukeboxSong>> fromStack(ItemStack stack) {
        return Optional.ofNullable(stack.getItem().jukeboxSong);
    }

    public int lengthInTicks() { return (int) Math.ceil(lengthInSeconds * 20); }
}
