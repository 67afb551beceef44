// Stand-in of the host (net.minecraft.world.level.storage): reads saved values by key.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Optional;

public interface ValueInput {
    ValueInput childOrEmpty(String key);
    Iterable<ValueInput> childrenListOrEmpty(String key);
    boolean getBooleanOr(String key, boolean fallback);
    double getDoubleOr(String key, double fallback);
    Optional<int[]> getIntArray(String key);
    int getIntOr(String key, int fallback);
    Optional<Long> getLong(String key);
    long getLongOr(String key, long fallback);
    String getStringOr(String key, String fallback);
    <T> Optional<T> read(String key, Codec<T> codec);
}
