/*
 * Computes per-tick moving-head targets from a song's feature timeline, which SongShow.features
 * derives from the audio profile; every public entry point indexes that timeline by playback tick.
 * The regular path picks the cue active at the tick. It evaluates the previous and current cues'
 * geometric patterns at a speed-scaled phase and blends between them over a cue-dependent
 * transition, then scales the result by energy. The head-family path ignores patterns and follows
 * a seeded smooth random walk per fixture. All randomness comes from hashing the feature seed, the
 * run seed, the section and the ordinal, so equal inputs always give equal poses.
 */
package de.dallelia.clublights;

/** Song-driven movement that still honours each motor's speed setting. */
public final class AutoMotion {

	private static SongShow.Features timeline(AudioAnalysis.Profile audio) {
		return SongShow.features(audio);
	}

	static double movementPhase(AudioAnalysis.Profile audio, int playbackTick) {
		// Indexes the per-tick arrays directly, so a tick outside the timeline throws
		// ArrayIndexOutOfBoundsException.
		return timeline(audio).phase()[playbackTick];
	}

	static double activity(AudioAnalysis.Profile audio, int playbackTick) {
		return timeline(audio).energy()[playbackTick];
	}

	private static long hash(long x) {
		// Bit-mixing finalizer: each xor-shift and multiply spreads every input bit across the
		// output, so nearby seeds such as section 3 and 4 give unrelated values.
		x = (x ^ (x >>> 30)) * -4658895280553007687L;
		x = (x ^ (x >>> 27)) * -7723592293110705685L;
		return x ^ (x >>> 31);
	}

	/** Target X/Y/roll plus the lamp colour independent from physical direction. */
	public record Pose(double x, double y, double roll, int color, double width, int count) {
	}

	/**
	 * Shorthand for the regular pattern path with run seed 0.
	 */
	public static Pose pose(AudioAnalysis.Profile audio, int playbackTick,
			int speedPercent, int ordinal) {
		return pose(audio, playbackTick, speedPercent, ordinal, false);
	}

	public static Pose pose(AudioAnalysis.Profile audio, int playbackTick,
			int speedPercent, int ordinal, boolean headFamily) {
		return pose(audio, playbackTick, speedPercent, ordinal, headFamily, 0L);
	}

	public static Pose pose(AudioAnalysis.Profile audio, int playbackTick,
			int speedPercent, int ordinal, boolean headFamily, long runSeed) {
		SongShow.Features features = timeline(audio);
		if (headFamily) {
			// Head fixtures return here, so everything below runs only for the pattern path.
			return randomHead(features, playbackTick, speedPercent, ordinal, runSeed);
		}
		// Speed maps linearly onto a phase multiplier: 0% gives 0.65, 50% gives 1.575 and 100%
		// gives 2.5.
		double phase = (headFamily ? features.headPhase()[playbackTick] : features.phase()[playbackTick])
				* (0.65 + speedPercent / 100.0 * 1.85);
		int index = features.cueAt()[playbackTick];
		SongShow.Cue cue = features.plan().cues().get(index);
		// At the first cue, previous is the same cue, so current and target coincide and no blend
		// happens.
		SongShow.Cue previous = features.plan().cues().get(Math.max(0, index - 1));
		// Transition length in ticks: a DROP 6 ticks after its start has progress 6 / 12 = 0.5
		// before smoothing, while a BREAK takes 40 ticks to reach 1.
		double transition = cue.kind().equals("BREAK") ? 40.0 : cue.kind().equals("DROP") ? 12.0 : 24.0;
		double amount = MixEnvelope.smooth(Math.min(1.0, (playbackTick - cue.start()) / transition));
		long seed = features.seed() ^ runSeed;
		Pose target = pattern(seed, index, phase, ordinal, cue.pattern());
		Pose current = pattern(seed, Math.max(0, index - 1), phase, ordinal, previous.pattern());
		double size;
		// Energy sets the amplitude; on the pattern path energy 0 gives 0.072 and energy 1 gives
		// 0.4, and roll is scaled along with x and y.
		size = headFamily ? 0.52 + 0.28 * features.energy()[playbackTick] : 0.072 + 0.328 * features.energy()[playbackTick];
		// Position, roll and width blend with the cue progress; colour and count switch to the new
		// cue at once.
		return new Pose((current.x + (target.x - current.x) * amount) * size,
				(current.y + (target.y - current.y) * amount) * size,
				(current.roll + (target.roll - current.roll) * amount) * size,
				cue.color(),
				previous.width() + (cue.width() - previous.width()) * amount,
				cue.count());
	}

	private static Pose randomHead(SongShow.Features features, int playbackTick,
			int speedPercent, int ordinal, long runSeed) {
		// Heads move at 35% of the pattern phase rate, and the ordinal is hashed into the seed so
		// each fixture follows its own path.
		double phase = features.headPhase()[playbackTick] * (0.65 + speedPercent / 100.0 * 1.85) * 0.35;
		long seed = hash(features.seed() ^ runSeed
				^ ((ordinal + 1L) * -7046029254386353131L));
		SongShow.Cue cue = features.plan().cues().get(features.cueAt()[playbackTick]);
		return new Pose(headPath(seed, phase, 0), headPath(seed, phase, 1), 0.0,
				cue.color(), cue.width(), cue.count());
	}

	/**
	 * Cubic Bézier between the random destinations at floor(phase) and floor(phase)+1, with
	 * control points one third of a tangent away; phase 2.25 evaluates segment 2 at amount 0.25.
	 * Continuity across segments comes from each shared endpoint using the same tangent on both
	 * sides.
	 */
	static double headPath(long seed, double phase, int axis) {
		long segment = (long) Math.floor(phase);
		double amount = phase - segment;
		double inverse = 1.0 - amount;
		double start = destination(seed, segment, axis);
		double end = destination(seed, segment + 1L, axis);
		double first = start + tangent(seed, segment, axis) / 3.0;
		double second = end - tangent(seed, segment + 1L, axis) / 3.0;
		return Math.clamp(inverse * inverse * inverse * start + 3.0 * inverse * inverse * amount * first
				+ 3.0 * inverse * amount * amount * second + amount * amount * amount * end, -1.0, 1.0);
	}

	private static double tangent(long seed, long segment, int axis) {
		double center = destination(seed, segment, axis);
		// The tangent limit shrinks to zero as the point nears ±1, so a path that reaches an edge
		// arrives flat there; a centre of 0.5 allows up to 1.5.
		double limit = 3.0 * (1.0 - Math.abs(center));
		// Central difference of the neighbouring destinations, halved.
		double value = (destination(seed, segment + 1L, axis) - destination(seed, segment - 1L, axis)) * 0.5;
		return Math.max(-limit, Math.min(limit, value));
	}

	private static double destination(long seed, long segment, int axis) {
		long draw = hash(seed + segment * 7146057691288625177L + axis * -7723592293110705685L);
		// The low five bits pin 2 draws in 32 exactly to an edge, -1 or +1.
		int edge = (int) (draw & 31L);
		if (edge == 0) {
			return -1.0;
		}
		if (edge == 1) {
			return 1.0;
		}
		// The top 53 bits make a uniform fraction in [0, 1), which maps onto [-1, 1).
		return (draw >>> 11) * 0x1.0p-53 * 2.0 - 1.0;
	}

	static int patternKind(long seed, long section) {
		// For non-negative sections, even sections pick one of kinds 0–5 and odd sections one of
		// the slower kinds 6–11.
		return (int) (section % 2L) * 6 + Math.floorMod(hash(seed + section * 7919L), 6);
	}

	private static Pose pattern(long run, long section, double phase, int ordinal, int kind) {
		long seed = hash(run + section * 7919L);
		double direction = (seed & 1L) == 0 ? 1.0 : -1.0;
		// The per-section hash sets the sweep direction from its low bit and the phase spacing
		// between ordinals, from 0.25 up to 0.25 + 6 × 0.19 = 1.39 radians.
		double gap = 0.25 + Math.floorMod(seed >>> 8, 7) * 0.19;
		// A phase unit is a quarter turn, plus a start angle of 0–99 hundredths of a full turn.
		phase = direction * phase * Math.PI / 2.0 + ordinal * gap
				+ Math.floorMod(seed >>> 12, 100) / 100.0 * Math.PI * 2.0;
		double x;
		double y;
		switch (kind) {
		case 0 -> {
			x = Math.sin(phase);
			y = Math.cos(phase);
		}
		case 1 -> {
			x = Math.sin(phase);
			y = 0.2 * Math.sin(phase * 0.5);
		}
		case 2 -> {
			x = 0.3 * Math.sin(phase * 0.5);
			y = Math.sin(phase);
		}
		case 3 -> {
			x = Math.sin(phase);
			y = 0.7 * Math.sin(phase * 2.0);
		}
		case 4 -> {
			x = Math.sin(phase) * (ordinal % 2 == 0 ? 1 : -1);
			y = 0.6 * Math.cos(phase * 0.5);
		}
		case 5 -> {
			// asin of sin gives a triangle wave, so x sweeps at constant speed between -1 and 1.
			x = 2.0 / Math.PI * Math.asin(Math.sin(phase));
			y = 0.5 * Math.cos(phase);
		}
		// Slower variants.
		case 6 -> {
			x = 0.8 * Math.sin(phase * 0.5);
			y = Math.sin(phase * 0.75);
		}
		case 7 -> {
			x = Math.sin(phase * 0.75);
			y = 0.8 * Math.cos(phase * 1.5);
		}
		case 8 -> {
			x = Math.sin(phase);
			y = x * (ordinal % 2 == 0 ? 0.8 : -0.8);
		}
		// Smoothly saturate direction but do not jump across the fixture limits.
		case 9 -> {
			x = Math.tanh(Math.sin(phase) * 2.0);
			y = Math.tanh(Math.cos(phase) * 2.0);
		}
		// Orbit with a slowly varying radius.
		case 10 -> {
			// The radius factor stays between 0.1 and 1.0.
			x = Math.sin(phase) * (0.55 + 0.45 * Math.cos(phase * 0.25));
			y = Math.cos(phase) * (0.55 + 0.45 * Math.cos(phase * 0.25));
		}
		// Two-harmonic Lissajous figures with a naturally bounded trajectory.
		default -> {
			x = 0.7 * Math.sin(phase) + 0.3 * Math.sin(phase * 2.0);
			y = 0.6 * Math.cos(phase * 0.5) + 0.4 * Math.sin(phase * 1.5);
		}
		}
		// Roll swings within ±65. pose() keeps only x, y and roll from this result; the colour
		// 0–3, width 25–64 and count 5–16 computed here go unused there.
		return new Pose(x, y, Math.sin(phase * 0.5) * 65.0, Math.floorMod(seed + ordinal / 2, 4),
				25 + Math.floorMod(seed >>> 16, 40), 5 + Math.floorMod(seed >>> 24, 12));
	}
}
