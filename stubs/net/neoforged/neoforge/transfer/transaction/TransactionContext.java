// Stand-in of the host (net.neoforged.neoforge.transfer.transaction): generated skeleton.
package net.neoforged.neoforge.transfer.transaction;

public interface TransactionContext {
}
