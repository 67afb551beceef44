// Stand-in of the host (net.neoforged.neoforge.transfer): generated skeleton.
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public interface ResourceHandler<T> {
    default int extract(int a0, T a1, int a2, TransactionContext a3) { return 0; }
    default long getAmountAsLong(int a0) { return 0; }
    default T getResource(int a0) { return null; }
    default int insert(T a0, int a1, TransactionContext a2) { return 0; }
    default int insert(int a0, T a1, int a2, TransactionContext a3) { return 0; }
    default boolean isValid(int a0, T a1) { return false; }
    default int size() { return 0; }
}
