// Stand-in for NeoForge's SnapshotJournal: state that saves a snapshot per transaction before it changes (not the real code).
package net.neoforged.neoforge.transfer.transaction;

public abstract class SnapshotJournal<T> {
    /** Returns a copy of the current state, used to restore it if the transaction is aborted. */
    protected abstract T createSnapshot();

    protected abstract void revertToSnapshot(T snapshot);

    /** Called once the outermost transaction commits, with the state from before it opened. */
    protected void onRootCommit(T originalState) {
    }

    /** Call before every change made in the transaction. */
    public void updateSnapshots(TransactionContext transaction) {
        ((Transaction) transaction).recordSnapshot(this);
    }
}
