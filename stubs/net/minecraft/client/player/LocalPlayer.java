// Stand-in of the host (net.minecraft.client.player): the client's own player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final GameProfile profile;

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.profile = profile;
    }

    public GameProfile getGameProfile() { return profile; }
}
