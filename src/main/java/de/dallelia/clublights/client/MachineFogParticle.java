// PLACEHOLDER (compile only): to be written from its callers.
package de.dallelia.clublights.client;
import net.minecraft.client.particle.*; import net.minecraft.core.particles.SimpleParticleType;
public class MachineFogParticle { public static final class Provider implements ParticleProvider<SimpleParticleType> { public Provider(SpriteSet s, double scale) {} } }
