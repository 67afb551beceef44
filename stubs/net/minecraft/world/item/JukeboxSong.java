// Stand-in of the host (net.minecraft.world.item): generated skeleton.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

public class JukeboxSong {
    public JukeboxSong() {}
    public static java.util.Optional<Holder<JukeboxSong>> fromStack(ItemStack a0) { return null; }
    public int lengthInTicks() { return 0; }
    public Holder<SoundEvent> soundEvent() { return null; }
}
