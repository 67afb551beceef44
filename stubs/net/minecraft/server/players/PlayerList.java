// Stand-in of the host (net.minecraft.server.players): generated skeleton.
package net.minecraft.server.players;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    public PlayerList() {}
    public void add(ServerPlayer player) {}
    public ServerPlayer getPlayer(java.util.UUID a0) { return null; }
    public ServerPlayer getPlayerByName(String a0) { return null; }
    public java.util.List<ServerPlayer> getPlayers() { return null; }
}
