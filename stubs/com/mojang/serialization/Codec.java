// Stand-in of the host (com.mojang.serialization): generated skeleton.
package com.mojang.serialization;

import java.util.function.Function;

public interface Codec<A> {
    Codec<Boolean> BOOL = null;
    Codec<Integer> INT = null;
    Codec<Long> LONG = null;
    Codec<String> STRING = null;
    default <X> DataResult<X> encodeStart(DynamicOps<X> a0, A a1) { return null; }
    default MapCodec<A> fieldOf(String a0) { return null; }
    static Codec<Integer> intRange(int a0, int a1) { return null; }
    default Codec<java.util.List<A>> listOf(int a0, int a1) { return null; }
    default MapCodec<A> optionalFieldOf(String a0, A a1) { return null; }
    default <X> DataResult<A> parse(DynamicOps<X> a0, X a1) { return null; }
    static <K,V> Codec<java.util.Map<K,V>> unboundedMap(Codec<K> a0, Codec<V> a1) { return null; }
    default <S> Codec<S> xmap(Function<? super A,? extends S> a0, Function<? super S,? extends A> a1) { return null; }
}
