// Stand-in of the host (NeoForge capabilities): answers a capability for an object (a block entity or an item stack).
package net.neoforged.neoforge.capabilities;

public interface ICapabilityProvider<O, C, T> {
    T getCapability(O object, C context);
}
