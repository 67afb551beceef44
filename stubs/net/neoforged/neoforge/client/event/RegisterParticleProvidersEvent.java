// Stand-in of the host (net.neoforged.neoforge.client.event): generated skeleton.
package net.neoforged.neoforge.client.event;

import net.minecraft.core.particles.ParticleType;

public class RegisterParticleProvidersEvent extends net.neoforged.bus.api.Event {
    public RegisterParticleProvidersEvent() {}
    public <T> void registerSpriteSet(ParticleType<T> a0, RegisterParticleProvidersEvent.SpriteParticleRegistration<T> a1) {}
    public interface SpriteParticleRegistration<T> {
        net.minecraft.client.particle.ParticleProvider<T> create(net.minecraft.client.particle.SpriteSet sprites);
    }
}
