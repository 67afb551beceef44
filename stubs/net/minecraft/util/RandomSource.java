// Stand-in of the host (net.minecraft.util): generated skeleton.
package net.minecraft.util;

public interface RandomSource {
    static RandomSource create(long a0) { return null; }
    default double nextDouble() { return 0d; }
    default float nextFloat() { return 0f; }
    default int nextInt(int a0) { return 0; }
}
