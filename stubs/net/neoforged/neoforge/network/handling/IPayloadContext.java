// Stand-in of the host (net.neoforged.neoforge.network.handling): generated skeleton.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    default Player player() { return null; }
}
