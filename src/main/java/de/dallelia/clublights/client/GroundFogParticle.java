/*
 * A client-side ground-fog particle drawn as a flat, slowly turning horizontal sheet. It spreads
 * out, fades in, and then fades away. The provider asks `EffectsConfig` whether a particle may
 * spawn at the position, and registers each one it creates. `remove` unregisters it again, so the
 * config can keep count of the live particles. Each tick keeps vertical speed at zero and
 * recomputes opacity from age. Rendering emits two flat quads facing opposite ways, so the sheet
 * is visible from above and below.
 */
package de.dallelia.clublights.client;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

import org.joml.Quaternionf;

/** A dense horizontal sheet of drifting ground fog. */
public final class GroundFogParticle extends SingleQuadParticle {
    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet spriteSet) {
            sprites = spriteSet;
        }

        @Override
        public Particle createParticle(
                SimpleParticleType type,
                ClientLevel level,
                double x,
                double y,
                double z,
                double xd,
                double yd,
                double zd,
                RandomSource random) {
            // Returning null means no particle is created at this position.
            if (!EffectsConfig.particle(x, y, z)) return null;
            // The vertical speed `yd` is not passed on, because the particle never moves
            // vertically.
            GroundFogParticle result = new GroundFogParticle(level, x, y, z, xd, zd, sprites, random);
            EffectsConfig.track(result);
            return result;
        }
    }

    /**
     * A random starting angle in radians, 0 to 2π, so neighbouring sheets do not line up.
     */
    private final float rotation;

    private GroundFogParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double xd,
            double zd,
            SpriteSet sprites,
            RandomSource random) {
        super(level, x, y, z, sprites.get(random));
        this.xd = xd;
        this.yd = 0.0;
        this.zd = zd;
        // `nextInt(61)` yields 0 to 60, so each sheet lives between 220 and 280 ticks.
        lifetime = 220 + this.random.nextInt(61);
        gravity = 0.0F;
        // Horizontal drift is multiplied by 0.988 each tick, so the particle slowly comes to rest.
        friction = 0.988F;
        hasPhysics = true;
        setSize(0.08F, 0.04F);
        rotation = this.random.nextFloat() * (float) Math.PI * 2.0F;
        setColor(0.94F, 0.96F, 0.98F);
        // Starts invisible. `tick` sets the real opacity, which fades in from zero.
        alpha = 0.0F;
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    @Override
    public float getQuadSize(float partialTick) {
        // The size eases from 0.35 toward 1.9 with a time constant of 50 ticks. At age 50,
        // progress is about 0.632, giving a size of about 1.33.
        float progress = 1.0F - (float) Math.exp(-(age + partialTick) / 50.0F);
        return 0.35F + 1.55F * progress;
    }

    @Override
    public void tick() {
        // Reset before the base tick moves the particle, so the sheet stays at its spawn height.
        yd = 0.0;
        super.tick();
        // Fades in linearly over the first 10 ticks. The decay term falls to zero at `lifetime`.
        // For example, at age 5 with a lifetime of 250, the fade-in is 0.5 and the decay is about
        // 0.988, giving an alpha of about 0.287.
        float fadeIn = (float) Math.min(1.0, age / 10.0);
        float decay = (float) Math.pow(Math.max(0.0, 1.0 - (double) age / lifetime), 0.6);
        alpha = 0.58F * fadeIn * decay;
    }

    @Override
    public void extract(QuadParticleRenderState state, Camera camera, float partialTick) {
        // Rotating 90° about X lays the quad flat. The Z term spins it slowly, by 0.002 radians
        // per tick of age.
        extractRotatedQuad(
                state,
                camera,
                new Quaternionf()
                        .rotationX((float) (Math.PI / 2))
                        .rotateZ(rotation + age * 0.002F),
                partialTick);
        // The same sheet with the opposite X rotation and a negated spin, so the opposite face is
        // also rendered.
        extractRotatedQuad(
                state,
                camera,
                new Quaternionf()
                        .rotationX((float) -(Math.PI / 2))
                        .rotateZ(-rotation - age * 0.002F),
                partialTick);
    }

    @Override
    public void remove() {
        // Unregisters from `EffectsConfig` so the count of tracked particles drops again.
        super.remove();
        EffectsConfig.remove(this);
    }
}
