// Stand-in of the host (net.neoforged.neoforge.transfer.energy): generated skeleton.
package net.neoforged.neoforge.transfer.energy;

public class SimpleEnergyHandler implements EnergyHandler {
    public SimpleEnergyHandler() {}
    public SimpleEnergyHandler(int a0, int a1, int a2) {}
    public void set(int a0) {}
    protected void onEnergyChanged(int a0) {}
}
