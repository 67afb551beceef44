// Stand-in of the host (net.minecraft.core): generated skeleton.
package net.minecraft.core;

public class NonNullList<E> extends java.util.AbstractList<E> {
    public NonNullList() {}
    public E get(int a0) { return null; }
    public E set(int a0, E a1) { return null; }
    public int size() { return 0; }
    public static <E> NonNullList<E> withSize(int a0, E a1) { return null; }
}
