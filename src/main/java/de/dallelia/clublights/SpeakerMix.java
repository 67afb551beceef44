/*
 * Computes left and right stereo gains for a listener from speaker block positions, using linear
 * distance falloff and constant-power panning against the listener's right vector, then scales
 * both down only when a sum exceeds 1.
 */
package de.dallelia.clublights;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public final class SpeakerMix {
    public record Gains(double left, double right) {}

    public static Gains gains(List<BlockPos> speakers, Vec3 listener, double yaw) {
        return gains(speakers, listener, yaw, p -> Vec3.atCenterOf(p));
    }

    public static Gains gains(List<BlockPos> speakers, Vec3 listener, double yaw,
            Function<BlockPos, Vec3> position) {
        double r = Math.toRadians(yaw);
        // Yaw 0 gives a right vector of (-1, 0).
        double rightX = -Math.cos(r), rightZ = -Math.sin(r); double left = 0, right = 0;
        for (BlockPos p : speakers) {
            Vec3 point = position.apply(p);
            double dx = point.x - listener.x, dy = point.y - listener.y, dz = point.z - listener.z;
            // Linear falloff reaching zero at 64 blocks; a speaker 32 blocks away contributes 0.5.
            double volume = Math.clamp(1 - Math.sqrt(dx * dx + dy * dy + dz * dz) / 64.0, 0, 1);
            if (volume == 0) continue;
            double horizontal = Math.hypot(dx, dz);
            // A speaker straight above or below has no horizontal direction and is centred.
            double pan = horizontal < 1.0e-8 ? 0 : Math.clamp((dx * rightX + dz * rightZ) / horizontal, -1, 1);
            // Constant power: pan 0 gives about 0.707 on each side.
            left += volume * Math.sqrt((1 - pan) / 2); right += volume * Math.sqrt((1 + pan) / 2);
        }
        // Dividing by at least 1 caps a loud sum without boosting quiet mixes.
        double normal = Math.max(1, Math.max(left, right));
        return new Gains(left / normal, right / normal);
    }
}
