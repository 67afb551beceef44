// Stand-in of the host (net.neoforged.neoforge.client.event): particle-provider registration on the mod bus; kept for the particle engine.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleType;
import net.neoforged.bus.api.Event;

public class RegisterParticleProvidersEvent extends Event {
    /**
     * Kept in a static map; NeoForge hands each registration to the particle engine instead.
     */
    private static final Map<ParticleType<?>, SpriteParticleRegistration<?>> SPRITE_SETS = new HashMap<>();

    public <T> void registerSpriteSet(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        SPRITE_SETS.put(type, registration);
    }

    public static SpriteParticleRegistration<?> registration(ParticleType<?> type) { return SPRITE_SETS.get(type); }

    public interface SpriteParticleRegistration<T> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
