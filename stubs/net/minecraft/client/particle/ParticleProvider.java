// Stand-in of the host (net.minecraft.client.particle): generated skeleton.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

public interface ParticleProvider<T> {
    default Particle createParticle(T a0, ClientLevel a1, double a2, double a3, double a4, double a5, double a6, double a7, RandomSource a8) { return null; }
}
