// Stand-in of the host (net.minecraft.core): the registries a level serializes with (one shared, empty set).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {};
}
