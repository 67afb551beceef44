// Stand-in of the host (net.minecraft.util): a source of random numbers.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create(long seed) {
        // Seeded values here come from java.util.Random, not the game's generator.
        Random random = new Random(seed);
        return new RandomSource() {
            @Override public double nextDouble() { return random.nextDouble(); }
            @Override public float nextFloat() { return random.nextFloat(); }
            @Override public int nextInt(int bound) { return random.nextInt(bound); }
        };
    }

    double nextDouble();

    float nextFloat();

    int nextInt(int bound);
}
