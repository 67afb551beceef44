// Stand-in of the host (net.minecraft.core): access to the registries while (de)serializing.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

public class HolderLookup {
    public HolderLookup() {}

    public interface Provider {
        default <T> DynamicOps<T> createSerializationContext(DynamicOps<T> ops) { return ops; }
    }
}
