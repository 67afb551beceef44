/*
 * Eases fixture movement channels toward the frame's targets, using exponential approach plus a
 * per-tick step cap. Eased positions persist between calls, keyed by absolute channel index. Head
 * offsets 4 and 6 are treated as 16-bit coarse/fine pairs. When not ready, the target becomes the
 * current position, so movement holds still.
 */
package de.dallelia.clublights;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Smooths the movement channels of heads, lasers and effects toward their DMX targets with a rate limit. */
public final class MusicMotion {
	private final Map<Integer, Double> positions = new HashMap<>();
	private long last = Long.MIN_VALUE;

	public List<Integer> sample(List<Integer> frame, List<Programmer.Fixture> fixtures, long tick, boolean ready) {
		// Elapsed ticks are clamped to 0..20. The first call uses 0, and last never moves
		// backwards.
		boolean first = last == Long.MIN_VALUE; long dt = first ? 0 : Math.clamp(tick - last, 0, 20); last = first ? tick : Math.max(last, tick);
		List<Integer> out = new ArrayList<>(frame);
		for (Programmer.Fixture fixture : fixtures) {
			boolean head = fixture.head();
			int[] local = fixture.laser() ? new int[] {4, 5, 6, 7} : head ? new int[] {4, 6, 8} : fixture.effect() ? new int[] {2} : new int[0];
			for (int offset : local) {
				int index = fixture.address() - 1 + offset; boolean wide = head && offset != 8;
				double target = wide ? (frame.get(index) << 8 | frame.get(index + 1)) : frame.get(index);
				double current = positions.getOrDefault(index, target);
				double blend = ready ? target : current;
				// The factor is 1 − e^(−dt/3). With dt = 1, about 28% of the remaining gap is
				// closed.
				double delta = (blend - current) * -Math.expm1(-dt / 3.0);
				// Six steps per tick, scaled by 257 for 16-bit channels, which is the same
				// fraction of full range.
				double limit = 6.0 * dt * (wide ? 257 : 1);
				current += Math.clamp(delta, -limit, limit); positions.put(index, current);
				int value = (int) Math.round(Math.clamp(current, 0, wide ? 65_535 : 255));
				out.set(index, wide ? value >> 8 : value);
				if (wide) out.set(index + 1, value & 255);
			}
		}
		return List.copyOf(out);
	}
}
