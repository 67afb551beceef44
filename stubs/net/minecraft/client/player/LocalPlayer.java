// Stand-in of the host (net.minecraft.client.player): generated skeleton.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(net.minecraft.client.multiplayer.ClientLevel level, GameProfile profile) {}
    public GameProfile getGameProfile() { return null; }
}
