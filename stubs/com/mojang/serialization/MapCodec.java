// Stand-in of the host (com.mojang.serialization): generated skeleton.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

public class MapCodec<A> {
    public MapCodec() {}
    public Codec<A> codec() { return null; }
    public <O> RecordCodecBuilder<O,A> forGetter(Function<O,A> a0) { return null; }
}
