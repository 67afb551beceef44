// Stand-in of the host (net.minecraft.world.level.storage): generated skeleton.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

public interface ValueOutput {
    default ValueOutput child(String a0) { return null; }
    default ValueOutput.ValueOutputList childrenList(String a0) { return null; }
    void putBoolean(String a0, boolean a1);
    void putDouble(String a0, double a1);
    default void putInt(String a0, int a1) {}
    void putIntArray(String a0, int[] a1);
    default void putLong(String a0, long a1) {}
    void putString(String a0, String a1);
    default <T> void store(String a0, Codec<T> a1, T a2) {}
    public interface ValueOutputList {
        default ValueOutput addChild() { return null; }
    }
}
