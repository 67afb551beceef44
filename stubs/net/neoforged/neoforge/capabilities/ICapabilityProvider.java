// Stand-in of the host (net.neoforged.neoforge.capabilities): generated skeleton.
package net.neoforged.neoforge.capabilities;

public interface ICapabilityProvider<O, C, T> {
    T getCapability(O object, C context);
}
