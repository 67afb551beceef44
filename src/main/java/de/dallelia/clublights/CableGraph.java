package de.dallelia.clublights;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Function;

/** Conduit routing primitives that are verifiable without a Minecraft world. */
public final class CableGraph {

	/**
	 * Set bits in lanes mark lanes present, and set bits in sides mark cut faces. Both indices
	 * must be 0..5.
	 */
	public static boolean open(int lanes, int sides, int lane, int side) {
		return lane >= 0 && lane < 6 && side >= 0 && side < 6
				&& (lanes & 1 << lane) != 0 && (sides & 1 << side) == 0;
	}

	/** Collects a connected component without recursion and with a fail-fast cap. */
	public static <T> Set<T> collect(Collection<T> starts, Function<T, ? extends Iterable<T>> neighbours, int cap) {
		Set<T> visited = new LinkedHashSet<>();
		ArrayDeque<T> queue = new ArrayDeque<>(starts);
		while (!queue.isEmpty()) {
			T current = queue.removeFirst();
			// Nodes queued more than once are skipped here.
			if (!visited.add(current)) {
				continue;
			}
			// Throws on the (cap + 1)-th distinct node, so a network of exactly cap nodes is
			// accepted.
			if (visited.size() > cap) {
				throw new IllegalArgumentException("Kabelnetz groesser als " + cap + " Bloecke.");
			}
			for (T next : neighbours.apply(current)) {
				if (!visited.contains(next)) {
					queue.addLast(next);
				}
			}
		}
		// Breadth-first discovery order is kept.
		return Collections.unmodifiableSet(visited);
	}

	/** Stable 64-bit scope identifier bound to a dimension, never to a transient network id. */
	public static String scope(String dimension, long position) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest((dimension + ':' + position).getBytes(StandardCharsets.UTF_8));
			// The first 8 digest bytes give 16 hex digits, plus the "c" prefix.
			return "c" + HexFormat.of().formatHex(digest, 0, 8);
		} catch (NoSuchAlgorithmException exception) {
			// Every Java platform must provide SHA-256.
			throw new IllegalStateException(exception);
		}
	}
}
