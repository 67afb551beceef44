/*
 * Parses a command argument into exactly Dmx.FOOTPRINT channel values, checking each one with
 * Dmx.validateValue.
 */
package de.dallelia.clublights;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Arrays;

/** Parses a comma-separated list of ten DMX channel values. */
public final class ChannelValues {
	public static final StringArgumentType ARGUMENT = StringArgumentType.greedyString();

	private ChannelValues() {
	}

	public static int[] parse(String input) {
		// Ten three-digit values and nine commas need 39 characters, so longer input fails before
		// splitting.
		if (input.length() > 50) {
			throw new IllegalArgumentException("10 Kanalwerte erforderlich.");
		}
		// A limit of -1 keeps trailing empty fields, so input such as "1,2," fails in parseInt
		// with NumberFormatException, an IllegalArgumentException subtype.
		int[] values = Arrays.stream(input.split(",", -1)).mapToInt(Integer::parseInt)
				.toArray();
		if (values.length != Dmx.FOOTPRINT) {
			throw new IllegalArgumentException("10 Kanalwerte erforderlich.");
		}
		for (int value : values) {
			Dmx.validateValue(1, value);
		}
		return values;
	}
}
