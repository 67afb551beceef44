/*
 * Moves energy directly between the mod's own power ports and battery sides. It returns -1 for any
 * other handler, so callers can tell such handlers apart from an empty source.
 */
package de.dallelia.clublights;

import net.neoforged.neoforge.transfer.energy.EnergyHandler;

public final class InternalPower {
	private static PowerPort output(EnergyHandler handler) {
		if (handler instanceof EnergySide side) {
			// A battery side supplies energy only in side modes 0 and 2.
			int mode = side.battery().sideModes[side.side()];
			if (mode == 0 || mode == 2)
				return side.battery().power;
			
			return null;
		}
		
		return handler instanceof PowerPort port ? port : null;
	}

	private static boolean internal(EnergyHandler handler) {
		return handler instanceof PowerPort || handler instanceof EnergySide;
	}

	public static int available(EnergyHandler handler) {
		if (!internal(handler))
			return -1;
		
		PowerPort port = output(handler);
		
		return port != null && port.getCapacityAsInt() >= 1_000_000 ? port.getAmountAsInt() : 0;
	}

	public static int pull(EnergyHandler handler, PowerPort target, int maximum) {
		if (!internal(handler))
			return -1;
		
		PowerPort source = output(handler);
		// Only ports with a capacity of at least 1,000,000 act as sources, and a port never pulls
		// from itself.
		if (source == null || source == target || source.getCapacityAsInt() < 1_000_000 || maximum <= 0)
			return 0;
		
		// For example, a maximum of 500, a source holding 300 and a target with 1,000 free moves
		// 300.
		int amount = Math.min(maximum, Math.min(source.getAmountAsInt(), target.getCapacityAsInt() - target.getAmountAsInt()));
		if (amount <= 0)
			return 0;
		
		source.set(source.getAmountAsInt() - amount);
		target.set(target.getAmountAsInt() + amount);
		
		return amount;
	}
}
