// Stand-in of the host (net.minecraft.core.particles): generated skeleton.
package net.minecraft.core.particles;

public class ParticleTypes {
    public static SimpleParticleType FLAME;
    public ParticleTypes() {}
}
