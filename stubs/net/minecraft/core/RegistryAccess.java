// Stand-in of the host (net.minecraft.core): generated skeleton.
package net.minecraft.core;

import net.minecraft.nbt.NbtOps;

public interface RegistryAccess extends HolderLookup.Provider {
    default <T> com.mojang.serialization.DynamicOps<T> createSerializationContext(com.mojang.serialization.DynamicOps<T> a0) { return a0; }
}
