// Stand-in of the host (net.minecraft.core.component): generated skeleton.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class DataComponentType<T> {
    public DataComponentType() {}
    public static <T> DataComponentType.Builder<T> builder() { return null; }
    public static class Builder<T> {
        public Builder() {}
        public DataComponentType<T> build() { return null; }
        public DataComponentType.Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf,T> a0) { return null; }
        public DataComponentType.Builder<T> persistent(Codec<T> a0) { return null; }
    }
}
