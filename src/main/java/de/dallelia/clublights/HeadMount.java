/*
 * Maps vectors from a light head's local frame, where local +Y is the mounting axis and local +Z
 * the front, into block space for each of six mounting faces. An optional quarter-turn spin about
 * local Y is applied first. The spin pickers, the button hit-test, the front direction, the pivot
 * and the beam vector are all built on the two rotate methods.
 */
package de.dallelia.clublights;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public final class HeadMount {
	public static Vec3 rotate(Direction mount, Vec3 v) {
		return switch (mount) {
			case UP -> v;
			case DOWN -> new Vec3(-v.x, -v.y, v.z);
			case EAST -> new Vec3(v.y, -v.x, v.z);
			case WEST -> new Vec3(-v.y, v.x, v.z);
			case NORTH -> new Vec3(v.x, v.z, -v.y);
			case SOUTH -> new Vec3(v.x, -v.z, v.y);
		};
	}

	public static Vec3 rotate(Direction mount, int spin, Vec3 v) {
		Vec3 twisted = switch (Math.floorMod(spin, 4)) {
			case 1 -> new Vec3(v.z, v.y, -v.x);
			case 2 -> new Vec3(-v.x, v.y, -v.z);
			case 3 -> new Vec3(-v.z, v.y, v.x);
			default -> v;
		};
		return rotate(mount, twisted);
	}

	public static int panelSpinFor(Direction mount, Vec3 toward) {
		// Wall-mounted heads turn the panel's local +X toward world down, while floor and ceiling
		// heads turn it toward the given direction. For example, a NORTH mount picks spin 1, whose
		// local +X becomes (0,-1,0).
		Vec3 reader = mount.getAxis().isHorizontal() ? new Vec3(0, -1, 0) : toward;
		int best = 0;
		double dot = Double.NEGATIVE_INFINITY;
		
		for (int spin = 0; spin < 4; spin++) {
			double score = rotate(mount, spin, new Vec3(1, 0, 0)).dot(reader);
			if (score > dot + 0.00000001D) {
				dot = score;
				best = spin;
			}
		}
		
		return best;
	}

	public static int panelButton(Direction mount, int spin, Vec3 centeredHit) {
		// The hit, offset so that the block centre is zero, is projected on the panel's local +X
		// and scaled to 0..16 pixels. A projection of 0 gives x = 8, which is button 1, and -0.2
		// gives 4.8, which is button 0.
		double x = 8.0D + 16.0D * centeredHit.dot(rotate(mount, spin, new Vec3(1, 0, 0)));
		return x < 6.225D ? 0 : x < 9.075D ? 1 : 2;
	}

	public static Vec3 front(Direction mount, int spin) {
		return rotate(mount, spin, new Vec3(0, 0, 1));
	}

	public static int spinFor(Direction mount, Vec3 toward) {
		int best = 0;
		double dot = Double.NEGATIVE_INFINITY;
		
		for (int spin = 0; spin < 4; spin++) {
			double score = front(mount, spin).dot(toward);
			if (score > dot + 0.00000001D) {
				dot = score;
				best = spin;
			}
		}
		
		return best;
	}

	public static Direction frontDirection(Direction mount, int spin) {
		Vec3 v = front(mount, spin);
		
		for (Direction d : Direction.values())
			if (v.dot(new Vec3(d.getStepX(), d.getStepY(), d.getStepZ())) > 0.99D)
				return d;
		
		throw new IllegalArgumentException();
	}

	public static Vec3 pivot(Direction mount) {
		return new Vec3(0.5D, 0.5D, 0.5D).add(rotate(mount, new Vec3(0.0D, 0.1D, 0.0D)));
	}

	public static Vec3 beam(Direction mount, double pan, double tilt) {
		double p = Math.toRadians(pan);
		double t = Math.toRadians(tilt);
		// Tilt is measured from local +Y and pan turns about it from local +Z. Tilt 0 points along
		// the mount axis, and pan 0 with tilt 90 points along the front.
		return rotate(mount, new Vec3(Math.sin(p) * Math.sin(t), Math.cos(t), Math.cos(p) * Math.sin(t)));
	}
}
