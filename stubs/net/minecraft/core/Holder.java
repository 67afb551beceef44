// Stand-in of the host (net.minecraft.core): generated skeleton.
package net.minecraft.core;

public interface Holder<T> {
    default T value() { return null; }
}
