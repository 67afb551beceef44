/*
 * Block entity for CO2 and fire jets, with three channels: intensity, pressure and tilt. Whether a
 * jet is fire depends on the block being `FIRE_JET`. The server side delegates to `serverTick`.
 * The client side spawns at most one particle burst per game tick from the nozzle tip, placed
 * through the mount, the spin and the rig pose.
 */
package de.dallelia.clublights;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class StageEffectEntity extends HeadEntity {

    /**
     * Holds the game time of the last burst. `MIN_VALUE` guarantees the first tick never matches
     * it.
     */
    private long emitted = Long.MIN_VALUE;
    /**
     * NaN means the tilt comes from the channel. A finite value replaces that tilt when placing
     * particles.
     */
    public double visualAngle = Double.NaN;

    public StageEffectEntity(BlockPos position, BlockState state) {
        super(ClubLights.STAGE_EFFECT_ENTITY.get(), position, state);
        // Both intensity and pressure start at zero, and a tilt of 128 means upright.
        values = new int[] { 0, 0, 128 };
    }

    @Override public int footprint() { return 3; }

    public double angle() {
        // 128 maps to 0°, 255 to 65°, and 0 to -65.5°, which is clamped to -65°.
        return Math.clamp((Math.clamp(values[2], 0, 255) - 128) * 65.0 / 127.0, -65.0, 65.0);
    }

    public boolean fire() {
        return getBlockState().is(ClubLights.FIRE_JET.get());
    }

    public Vec3 nozzlePivot() {
        // The pivot sits at y = 0 for fire and y = -0.1875 for CO2, a quarter block forward.
        return new Vec3(0.0, (fire() ? 8 : 5) / 16.0 - 0.5, 0.25);
    }

    public double nozzleLength() {
        return fire() ? 0.16 : 0.48;
    }

    public static void tick(Level level, BlockPos position, BlockState state, StageEffectEntity effect) {
        if (!level.isClientSide()) {
            serverTick(level, position, state, effect);
            return;
        }
        // No particles are spawned at zero intensity. The time check prevents a second burst
        // within the same game tick.
        if (effect.values[0] == 0 || effect.emitted == level.getGameTime()) return;
        effect.emitted = level.getGameTime();
        RigPose rig = RigRuntime.pose(level, position, 0);
        double angle = Math.toRadians(Double.isFinite(effect.visualAngle) ? effect.visualAngle : effect.angle());
        // Angle 0 points straight up as (0,1,0), and positive angles lean toward +x.
        Vec3 local = new Vec3(Math.sin(angle), Math.cos(angle), 0.0);
        // The nozzle tip is the pivot plus the local direction scaled by the nozzle length,
        // rotated by mount and spin, then offset from the block centre.
        Vec3 start = Vec3.atCenterOf(position).add(HeadMount.rotate(state.getValue(HeadBlock.MOUNT), state.getValue(HeadBlock.SPIN), effect.nozzlePivot().add(local.scale(effect.nozzleLength()))));
        start = rig.point(start);
        Vec3 direction = rig.direction(HeadMount.rotate(state.getValue(HeadBlock.MOUNT), state.getValue(HeadBlock.SPIN), local));
        double strength = effect.values[0] / 255.0;
        // Pressure ranges from 1 to 6 for fire and from 1 to 10 for CO2.
        double pressure = 1.0 + effect.values[1] / 255.0 * (effect.fire() ? 5 : 9);
        // At full intensity fire emits 12 + 1 = 13 particles and CO2 emits 21. The minimum is
        // always 1.
        int particles = (int) (strength * (effect.fire() ? 12 : 20)) + 1;
        for (int i = 0; i < particles; i++) {
            double spread = effect.fire() ? 0.05 : 0.08;
            // Speed along the jet is 0.08·pressure for fire and 0.105·pressure for CO2. Random x/z
            // jitter of up to half the spread is added on each side.
            Vec3 velocity = direction.scale((effect.fire() ? 0.16 : 0.35) * (pressure * (effect.fire() ? 0.5 : 0.3))).add((level.getRandom().nextDouble() - 0.5) * spread, 0.0, (level.getRandom().nextDouble() - 0.5) * spread);
            level.addParticle(effect.fire() ? ParticleTypes.FLAME : ClubLights.CO2_VAPOR.get(), start.x, start.y, start.z, velocity.x, velocity.y, velocity.z);
        }
    }
}
