// Stand-in of the host (net.neoforged.neoforge.transfer.transaction): generated skeleton.
package net.neoforged.neoforge.transfer.transaction;

public class Transaction implements TransactionContext, AutoCloseable {
    public Transaction() {}
    public void close() {}
    public void commit() {}
    public static Transaction open(TransactionContext a0) { return null; }
    public static Transaction openRoot() { return null; }
}
