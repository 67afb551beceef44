// Stand-in of the host (net.minecraft.network.codec): generated skeleton.
package net.minecraft.network.codec;

import java.util.function.BiFunction;
import java.util.function.Function;

public interface StreamCodec<B, V> {
    static <B,C,T1,T2> StreamCodec<B,C> composite(StreamCodec<? super B,T1> a0, Function<C,T1> a1, StreamCodec<? super B,T2> a2, Function<C,T2> a3, BiFunction<T1,T2,C> a4) { return null; }
    static <B,C,T1> StreamCodec<B,C> composite(StreamCodec<? super B,T1> a0, Function<C,T1> a1, Function<T1,C> a2) { return null; }
    default V decode(B a0) { return null; }
    default void encode(B a0, V a1) {}
}
