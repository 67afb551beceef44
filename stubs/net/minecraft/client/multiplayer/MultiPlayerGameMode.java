// Stand-in of the host (net.minecraft.client.multiplayer): generated skeleton.
package net.minecraft.client.multiplayer;

public class MultiPlayerGameMode {
    public MultiPlayerGameMode() {}
    public void handleInventoryButtonClick(int a0, int a1) {}
}
