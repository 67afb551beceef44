// Stand-in of the host (net.neoforged.neoforge.transfer.energy): generated skeleton.
package net.neoforged.neoforge.transfer.energy;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public interface EnergyHandler {
    default int extract(int a0, TransactionContext a1) { return 0; }
    default int getAmountAsInt() { return 0; }
    default long getAmountAsLong() { return 0; }
    default int getCapacityAsInt() { return 0; }
    default long getCapacityAsLong() { return 0; }
    default int insert(int a0, TransactionContext a1) { return 0; }
}
