// Stand-in of the host (net.minecraft.world.level.storage): writes values to be saved by key.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

public interface ValueOutput {
    ValueOutput child(String key);
    ValueOutput.ValueOutputList childrenList(String key);
    void putBoolean(String key, boolean value);
    void putDouble(String key, double value);
    void putInt(String key, int value);
    void putIntArray(String key, int[] value);
    void putLong(String key, long value);
    void putString(String key, String value);
    <T> void store(String key, Codec<T> codec, T value);

    /**
     * The list handle offers only addChild, whereas the game's also has discardLast and isEmpty.
     */
    public interface ValueOutputList {
        ValueOutput addChild();
    }
}
