// Stand-in of the host (net.minecraft.world.level.storage): generated skeleton.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

public interface ValueInput {
    default ValueInput childOrEmpty(String a0) { return null; }
    default Iterable<ValueInput> childrenListOrEmpty(String a0) { return null; }
    default boolean getBooleanOr(String a0, boolean a1) { return false; }
    default double getDoubleOr(String a0, double a1) { return 0d; }
    default java.util.Optional<int[]> getIntArray(String a0) { return null; }
    default int getIntOr(String a0, int a1) { return 0; }
    default java.util.Optional<Long> getLong(String a0) { return null; }
    default long getLongOr(String a0, long a1) { return 0; }
    default String getStringOr(String a0, String a1) { return null; }
    default <T> java.util.Optional<T> read(String a0, Codec<T> a1) { return null; }
}
