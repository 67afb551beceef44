// Stand-in of the host (NeoForge transfer API): the transaction a handler records its changes in.
package net.neoforged.neoforge.transfer.transaction;

public interface TransactionContext {
    // Records a change: undo runs if the change is rolled back; onRootCommit runs once per key
    // after the outermost transaction commits.
    void journal(Object key, Runnable undo, Runnable onRootCommit);
}
