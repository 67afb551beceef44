// Stand-in of the host (net.minecraft.client.particle): generated skeleton.
package net.minecraft.client.particle;

import net.minecraft.core.particles.ParticleOptions;

public class ParticleEngine {
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) { return null; }
}
