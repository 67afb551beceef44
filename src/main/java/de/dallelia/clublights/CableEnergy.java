/*
 * Presents the FE storage reachable through a cable's power lane as one insert-only energy
 * handler. The receiver list is rebuilt on every call, so amounts and capacities reflect the
 * network at that moment.
 */
package de.dallelia.clublights;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** Exposes all concrete FE storage inside one Conduit cable system. */
public record CableEnergy(ConduitEntity cable, Direction side) implements EnergyHandler {

	// Lane 0 carries power.
	private List<EnergyHandler> receivers() {
		// Returns no receivers for a removed cable, for a cable without lane 0, for a closed
		// queried side or on the client. A null side skips the side check.
		return cable.isRemoved() || !cable.has(0)
				|| side != null && !cable.open(0, side)
				|| !(cable.getLevel() instanceof ServerLevel level) ? List.of()
				: Infrastructure.cableReceivers(level, cable.getBlockPos(), side);
	}

	@Override
	public long getAmountAsLong() {
		return receivers().stream().mapToLong(EnergyHandler::getAmountAsLong).sum();
	}

	@Override
	public long getCapacityAsLong() {
		return receivers().stream().mapToLong(EnergyHandler::getCapacityAsLong).sum();
	}

	@Override
	public int insert(int amount, TransactionContext transaction) {
		if (amount <= 0) {
			return 0;
		}
		int changed = 0;
		for (EnergyHandler receiver : receivers()) {
			// Offers each receiver only what is still unplaced, so 100 FE split 60 and 40 fills
			// two receivers in list order.
			changed += receiver.insert(amount - changed, transaction);
			if (changed == amount) {
				break;
			}
		}
		return changed;
	}

	@Override
	public int extract(int amount, TransactionContext transaction) {
		// Extraction is refused, so this handler only feeds energy into the network.
		return 0;
	}
}
