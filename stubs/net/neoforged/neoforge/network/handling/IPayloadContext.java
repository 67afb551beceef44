// Stand-in of the host (NeoForge networking): what a payload handler knows about the delivery.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    // The receiving side's player: the server player on the server, the local player on the client.
    Player player();
}
