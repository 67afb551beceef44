// Stand-in of the host (net.minecraft.core.particles): a registered kind of particle.
package net.minecraft.core.particles;

public class ParticleType<T> {
    public ParticleType() {}

    protected ParticleType(boolean overrideLimiter) {}
}
