// Stand-in of the host (net.minecraft.core): a reference to a registered value.
package net.minecraft.core;

public interface Holder<T> {
    default T value() { return null; }

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    record Direct<T>(T value) implements Holder<T> {}
}
