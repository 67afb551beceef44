// Stand-in of the host (net.minecraft.client.particle): generated skeleton.
package net.minecraft.client.particle;

import net.minecraft.util.RandomSource;

public class Particle {
    public RandomSource random;
    public Particle() {}
}
