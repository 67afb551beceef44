// Stand-in of the host (com.mojang.serialization.codecs): generated skeleton.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.function.Function;

public class RecordCodecBuilder<O, F> {
    public RecordCodecBuilder() {}
    public static <O> Codec<O> create(Function<RecordCodecBuilder.Instance<O>,RecordCodecBuilder<O,O>> a0) { return null; }
    public static <O> MapCodec<O> mapCodec(Function<RecordCodecBuilder.Instance<O>,RecordCodecBuilder<O,O>> a0) { return null; }
    public static class Instance<O> {
        public Instance() {}
        public <F1,F2,F3,F4,F5,F6,F7,F8,F9,F10,F11,F12,F13,F14,F15> Products.P15<O,F1,F2,F3,F4,F5,F6,F7,F8,F9,F10,F11,F12,F13,F14,F15> group(RecordCodecBuilder<O,F1> a0, RecordCodecBuilder<O,F2> a1, RecordCodecBuilder<O,F3> a2, RecordCodecBuilder<O,F4> a3, RecordCodecBuilder<O,F5> a4, RecordCodecBuilder<O,F6> a5, RecordCodecBuilder<O,F7> a6, RecordCodecBuilder<O,F8> a7, RecordCodecBuilder<O,F9> a8, RecordCodecBuilder<O,F10> a9, RecordCodecBuilder<O,F11> a10, RecordCodecBuilder<O,F12> a11, RecordCodecBuilder<O,F13> a12, RecordCodecBuilder<O,F14> a13, RecordCodecBuilder<O,F15> a14) { return null; }
        public <F1,F2,F3,F4,F5,F6,F7,F8,F9,F10> Products.P10<O,F1,F2,F3,F4,F5,F6,F7,F8,F9,F10> group(RecordCodecBuilder<O,F1> a0, RecordCodecBuilder<O,F2> a1, RecordCodecBuilder<O,F3> a2, RecordCodecBuilder<O,F4> a3, RecordCodecBuilder<O,F5> a4, RecordCodecBuilder<O,F6> a5, RecordCodecBuilder<O,F7> a6, RecordCodecBuilder<O,F8> a7, RecordCodecBuilder<O,F9> a8, RecordCodecBuilder<O,F10> a9) { return null; }
        public <F1,F2,F3,F4> Products.P4<O,F1,F2,F3,F4> group(RecordCodecBuilder<O,F1> a0, RecordCodecBuilder<O,F2> a1, RecordCodecBuilder<O,F3> a2, RecordCodecBuilder<O,F4> a3) { return null; }
        public <F1,F2,F3> Products.P3<O,F1,F2,F3> group(RecordCodecBuilder<O,F1> a0, RecordCodecBuilder<O,F2> a1, RecordCodecBuilder<O,F3> a2) { return null; }
        public <F1,F2> Products.P2<O,F1,F2> group(RecordCodecBuilder<O,F1> a0, RecordCodecBuilder<O,F2> a1) { return null; }
    }
}
