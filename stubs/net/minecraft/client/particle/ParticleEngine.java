// Stand-in of the host (net.minecraft.client.particle): makes particles through the registered providers and ticks them.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.util.RandomSource;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final RandomSource random = RandomSource.create(ThreadLocalRandom.current().nextLong());

    // Options without a registered provider make no particle (null).
    @SuppressWarnings("unchecked")
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        ClientLevel level = Minecraft.getInstance().level;
        // Only options that are a ParticleType themselves make particles here; the real engine
        // looks up options.getType(), so options carrying data work too.
        if (level == null || !(options instanceof ParticleType<?> type)) return null;
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) provider(type);
        if (provider == null) return null;
        Particle particle = provider.createParticle(options, level, x, y, z, xd, yd, zd, random);
        if (particle != null) particles.add(particle);
        return particle;
    }

    private ParticleProvider<?> provider(ParticleType<?> type) {
        return providers.computeIfAbsent(type, key -> {
            RegisterParticleProvidersEvent.SpriteParticleRegistration<?> registration = RegisterParticleProvidersEvent.registration(key);
            if (registration == null) return null;
            TextureAtlasSprite sprite = new TextureAtlasSprite();
            // Each sprite set returns one blank sprite, not the type's loaded sprites.
            return registration.create(r -> sprite);
        });
    }

    // The live particles, for the console.
    public List<Particle> particles() { return java.util.Collections.unmodifiableList(particles); }

    public void tick() {
        for (Particle particle : List.copyOf(particles)) {
            if (particle.isAlive()) particle.tick();
        }
        particles.removeIf(particle -> !particle.isAlive());
    }

    public void extract(Camera camera) {
        QuadParticleRenderState state = new QuadParticleRenderState();
        for (Particle particle : particles) {
            if (particle instanceof SingleQuadParticle quad) quad.extract(state, camera, 1.0F);
        }
    }
}
