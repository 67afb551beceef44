// Stand-in of the host (com.mojang.datafixers): generated skeleton.
package com.mojang.datafixers;

import com.mojang.datafixers.util.Function10;
import com.mojang.datafixers.util.Function15;
import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.BiFunction;

public class Products {
    public Products() {}
    public static class P10<O, F1, F2, F3, F4, F5, F6, F7, F8, F9, F10> {
        public P10() {}
        public RecordCodecBuilder<O,O> apply(RecordCodecBuilder.Instance<O> a0, Function10<F1,F2,F3,F4,F5,F6,F7,F8,F9,F10,O> a1) { return null; }
    }
    public static class P15<O, F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, F13, F14, F15> {
        public P15() {}
        public RecordCodecBuilder<O,O> apply(RecordCodecBuilder.Instance<O> a0, Function15<F1,F2,F3,F4,F5,F6,F7,F8,F9,F10,F11,F12,F13,F14,F15,O> a1) { return null; }
    }
    public static class P2<O, F1, F2> {
        public P2() {}
        public RecordCodecBuilder<O,O> apply(RecordCodecBuilder.Instance<O> a0, BiFunction<F1,F2,O> a1) { return null; }
    }
    public static class P3<O, F1, F2, F3> {
        public P3() {}
        public RecordCodecBuilder<O,O> apply(RecordCodecBuilder.Instance<O> a0, Function3<F1,F2,F3,O> a1) { return null; }
    }
    public static class P4<O, F1, F2, F3, F4> {
        public P4() {}
        public RecordCodecBuilder<O,O> apply(RecordCodecBuilder.Instance<O> a0, Function4<F1,F2,F3,F4,O> a1) { return null; }
    }
}
