/*
 * Translucent CO2 vapor puff that grows and fades over its life. The provider asks
 * EffectsConfig.particle whether one may spawn at that position and passes each particle it
 * creates to EffectsConfig.track. remove() hands the particle to EffectsConfig.remove, so tracking
 * ends when the particle does.
 */
package de.dallelia.clublights.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.util.RandomSource;

public final class Co2Particle extends SingleQuadParticle {
    private Co2Particle(final ClientLevel level, final double x, final double y, final double z, final double vx, final double vy, final double vz, final SpriteSet sprites, final RandomSource random) {
        // Lifetime is 18 to 29 ticks. No gravity, with friction 0.86 damping the start velocity
        // each tick. Colour is near-white at half alpha, with a random roll.
        super(level, x, y, z, sprites.get(random)); xd = vx; yd = vy; zd = vz; lifetime = 18 + random.nextInt(12); gravity = 0F; friction = .86F; hasPhysics = true; setColor(.94F, .97F, 1F); setSize(.08F, .08F); alpha = .50F; roll = random.nextFloat() * 6.28F;
    }
    @Override public Layer getLayer() { return Layer.TRANSLUCENT; }
    /**
     * Size grows linearly from 0.08; at age 10 it is 0.08 + 10 × 0.017 = 0.25.
     */
    @Override public float getQuadSize(final float partialTicks) { return .08F + (age + partialTicks) * .017F; }
    /**
     * Alpha falls linearly from 0.50 to 0; halfway through the lifetime it is 0.25.
     */
    @Override public void tick() { super.tick(); alpha = .50F * (1F - age / (float) lifetime); }
    @Override public void remove() { super.remove(); EffectsConfig.remove(this); }

    public static final class Provider implements net.minecraft.client.particle.ParticleProvider<net.minecraft.core.particles.SimpleParticleType> {
        private final SpriteSet sprites; public Provider(final SpriteSet sprites) { this.sprites = sprites; }
        /**
         * Returning null when EffectsConfig rejects the position means no particle is spawned, and
         * nothing is tracked.
         */
        @Override public Particle createParticle(final net.minecraft.core.particles.SimpleParticleType t, final ClientLevel level, final double x, final double y, final double z, final double vx, final double vy, final double vz, final RandomSource random) { if(!EffectsConfig.particle(x,y,z)) return null; final var particle = new Co2Particle(level, x, y, z, vx, vy, vz, sprites, random); EffectsConfig.track(particle); return particle; }
    }
}
