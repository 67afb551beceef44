// Stand-in of the host (NeoForge transfer API): nested transactions that roll back what was not committed.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Transaction implements TransactionContext, AutoCloseable {
    private static final ThreadLocal<Transaction> INNERMOST = new ThreadLocal<>();

    private final Transaction parent;
    private final List<Runnable> undos = new ArrayList<>();
    private final Map<Object, Runnable> rootCommitActions = new LinkedHashMap<>();
    private boolean closed;

    private Transaction(Transaction parent) {
        this.parent = parent;
        INNERMOST.set(this);
    }

    public static Transaction openRoot() {
        if (INNERMOST.get() != null) throw new IllegalStateException("A transaction is already open on this thread");
        return new Transaction(null);
    }

    public static Transaction open(TransactionContext parent) {
        // A null parent throws here, whereas NeoForge's open takes null as a request for a root
        // transaction; in this stub a root transaction comes only from openRoot.
        if (!(parent instanceof Transaction outer) || INNERMOST.get() != outer)
            throw new IllegalStateException("A nested transaction must be opened from the innermost open transaction");
        return new Transaction(outer);
    }

    @Override
    public void journal(Object key, Runnable undo, Runnable onRootCommit) {
        if (closed || INNERMOST.get() != this)
            throw new IllegalStateException("Changes can only be made in the innermost open transaction");
        undos.add(undo);
        rootCommitActions.putIfAbsent(key, onRootCommit);
    }

    public void commit() {
        finish(true);
    }

    @Override
    public void close() {
        if (!closed) finish(false);
    }

    private void finish(boolean commit) {
        if (closed) throw new IllegalStateException("Transaction is already closed");
        if (INNERMOST.get() != this) throw new IllegalStateException("A nested transaction is still open");
        closed = true;
        INNERMOST.set(parent);
        if (!commit) {
            for (int i = undos.size() - 1; i >= 0; i--) undos.get(i).run();
        } else if (parent != null) {
            parent.undos.addAll(undos);
            rootCommitActions.forEach(parent.rootCommitActions::putIfAbsent);
        } else {
            rootCommitActions.values().forEach(Runnable::run);
        }
    }
}
