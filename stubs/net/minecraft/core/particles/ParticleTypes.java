// Stand-in of the host (net.minecraft.core.particles): the host's own particle kinds the mod spawns.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class ParticleTypes {
    public static final SimpleParticleType FLAME =
        BuiltInRegistries.PARTICLE_TYPE.register(Identifier.withDefaultNamespace("flame"), new SimpleParticleType(false));

    public ParticleTypes() {}
}
