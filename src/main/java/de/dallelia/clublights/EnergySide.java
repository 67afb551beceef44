package de.dallelia.clublights;

import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** Per-side energy view of a utility block: side mode 0 allows both directions, 1 only input,
 *  2 only output, any other mode neither. */
public record EnergySide(UtilityEntity battery, int side) implements EnergyHandler {

    @Override public long getAmountAsLong() { return battery.power.getAmountAsLong(); }
    @Override public long getCapacityAsLong() { return battery.power.getCapacityAsLong(); }

    @Override
    public int insert(int amount, TransactionContext tx) {
        // Modes 0 and 1 accept input; every other mode refuses it.
        return battery.sideModes[side] < 2 ? battery.power.insert(amount, tx) : 0;
    }

    @Override
    public int extract(int amount, TransactionContext tx) {
        int mode = battery.sideModes[side];
        // Modes 0 and 2 allow output; mode 1 and unknown modes refuse it.
        return mode == 0 || mode == 2 ? battery.power.extract(amount, tx) : 0;
    }
}
