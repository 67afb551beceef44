// Stand-in of the host (net.minecraft.client.multiplayer): generated skeleton.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
    public ClientPacketListener() {}
    public <R__> R__ sendCommand(String a0) { return null; }
}
