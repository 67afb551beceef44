// Stand-in of the host (net.minecraft.core.particles): generated skeleton.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType() {}
    public SimpleParticleType(boolean a0) {}
}
