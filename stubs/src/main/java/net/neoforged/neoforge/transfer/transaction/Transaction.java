// Stand-in for NeoForge's Transaction: nested transactions whose journals roll back on close without commit (not the real code).
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Transaction implements TransactionContext, AutoCloseable {
    private static final ThreadLocal<Transaction> INNERMOST = new ThreadLocal<>();

    private final Transaction parent;
    private final int depth;
    private final Map<SnapshotJournal<?>, Object> snapshots = new LinkedHashMap<>();
    private boolean open = true;

    private Transaction(Transaction parent) {
        this.parent = parent;
        this.depth = parent == null ? 0 : parent.depth + 1;
    }

    public static Transaction openRoot() {
        if (INNERMOST.get() != null) {
            throw new IllegalStateException("A transaction is already open on this thread; open a nested one instead");
        }
        Transaction root = new Transaction(null);
        INNERMOST.set(root);
        return root;
    }

    public static Transaction open(TransactionContext parent) {
        if (parent == null) {
            return openRoot();
        }
        if (!(parent instanceof Transaction outer) || !outer.open) {
            throw new IllegalStateException("The parent transaction is not open");
        }
        if (INNERMOST.get() != outer) {
            throw new IllegalStateException("The parent already has an open nested transaction");
        }
        Transaction nested = new Transaction(outer);
        INNERMOST.set(nested);
        return nested;
    }

    public void commit() {
        close(true);
    }

    /** Closing without a commit rolls back every journal that changed inside this transaction. */
    @Override
    public void close() {
        // NeoForge's Transaction throws an IllegalStateException when close is called on a
        // transaction that is not the innermost open one.
        if (open) {
            // Nested transactions left open are aborted first.
            while (INNERMOST.get() != this && INNERMOST.get() != null && INNERMOST.get().depth > depth) {
                INNERMOST.get().close();
            }
            close(false);
        }
    }

    /** Called by a journal before it changes: keeps its state from before the first change in this transaction. */
    <T> void recordSnapshot(SnapshotJournal<T> journal) {
        checkOpen();
        if (!snapshots.containsKey(journal)) {
            snapshots.put(journal, journal.createSnapshot());
        }
    }

    private void checkOpen() {
        if (!open) {
            throw new IllegalStateException("The transaction is closed");
        }
        if (INNERMOST.get() != this) {
            throw new IllegalStateException("Only the innermost open transaction can be used");
        }
    }

    private void close(boolean commit) {
        checkOpen();
        open = false;
        INNERMOST.set(parent);
        if (!commit) {
            List<Map.Entry<SnapshotJournal<?>, Object>> entries = new ArrayList<>(snapshots.entrySet());
            for (int i = entries.size() - 1; i >= 0; i--) {
                revert(entries.get(i).getKey(), entries.get(i).getValue());
            }
        } else if (parent != null) {
            // The parent keeps its own older snapshot when it already has one.
            snapshots.forEach(parent.snapshots::putIfAbsent);
        } else {
            snapshots.forEach(Transaction::rootCommit);
        }
        snapshots.clear();
    }

    @SuppressWarnings("unchecked")
    private static <T> void revert(SnapshotJournal<T> journal, Object snapshot) {
        journal.revertToSnapshot((T) snapshot);
    }

    @SuppressWarnings("unchecked")
    private static <T> void rootCommit(SnapshotJournal<T> journal, Object snapshot) {
        journal.onRootCommit((T) snapshot);
    }
}
