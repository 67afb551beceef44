package de.dallelia.clublights.client;

import de.dallelia.clublights.FogVisual;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

/**
 * A puff of fog from a fog machine: it swells, thins out and slows down by FogVisual's curves.
 * The provider's scale sets the variant (0.75 quick, 1.0 normal, 1.25 heavy) and scales both its
 * size and how long it lingers.
 */
public final class MachineFogParticle extends SingleQuadParticle {
    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final double scale;

        public Provider(SpriteSet sprites, double scale) {
            this.sprites = sprites;
            this.scale = scale;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                double xd, double yd, double zd, RandomSource random) {
            // EffectsConfig can veto the spawn; every particle made is tracked until remove().
            if (!EffectsConfig.particle(x, y, z)) return null;
            MachineFogParticle result = new MachineFogParticle(level, x, y, z, xd, yd, zd, sprites, random, scale);
            EffectsConfig.track(result);
            return result;
        }
    }

    private final double scale;
    /** 0..1 per particle, so puffs don't all reach the same size. */
    private final double variation;

    private MachineFogParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
            SpriteSet sprites, RandomSource random, double scale) {
        super(level, x, y, z, sprites.get(random));
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
        this.scale = scale;
        variation = random.nextDouble();
        // 90..139 ticks for the normal variant, 0.75 and 1.25 of that for the others.
        lifetime = (int) Math.round((90 + random.nextInt(50)) * scale);
        gravity = 0F;
        friction = (float) FogVisual.drag(0);
        hasPhysics = true;
        setSize(0.1F, 0.1F);
        roll = random.nextFloat() * (float) Math.PI * 2F;
        setColor(0.92F, 0.94F, 0.96F);
        // Starts invisible; opacity fades it in over the first ticks.
        alpha = 0F;
    }

    @Override
    protected Layer getLayer() { return Layer.TRANSLUCENT; }

    @Override
    public float getQuadSize(float partialTick) {
        return (float) (FogVisual.size(age + partialTick, variation) * scale);
    }

    @Override
    public void tick() {
        // Drag rises with age, so the jet slows quickly and the cloud then drifts.
        friction = (float) FogVisual.drag(age);
        super.tick();
        alpha = (float) FogVisual.opacity(age, lifetime);
    }

    @Override
    public void remove() {
        super.remove();
        EffectsConfig.remove(this);
    }
}
