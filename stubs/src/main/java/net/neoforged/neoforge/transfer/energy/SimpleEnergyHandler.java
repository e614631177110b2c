// Stand-in for NeoForge's SimpleEnergyHandler: an energy buffer with capacity and rate limits whose amount is journaled (not the real code).
package net.neoforged.neoforge.transfer.energy;

import net.neoforged.neoforge.transfer.TransferPreconditions;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class SimpleEnergyHandler extends SnapshotJournal<Integer> implements EnergyHandler {
    protected final int capacity;
    protected final int maxInsert;
    protected final int maxExtract;
    protected int amount;

    public SimpleEnergyHandler(int capacity, int maxInsert, int maxExtract) {
        TransferPreconditions.checkNonNegative(capacity);
        TransferPreconditions.checkNonNegative(maxInsert);
        TransferPreconditions.checkNonNegative(maxExtract);
        this.capacity = capacity;
        this.maxInsert = maxInsert;
        this.maxExtract = maxExtract;
    }

    /** Sets the stored amount directly, outside any transaction (loading, for example). */
    public void set(int amount) {
        if (amount < 0 || amount > capacity) {
            throw new IllegalArgumentException("Energy " + amount + " outside 0.." + capacity);
        }
        int previous = this.amount;
        this.amount = amount;
        if (previous != amount) {
            onEnergyChanged(previous);
        }
    }

    @Override
    public long getAmountAsLong() {
        return amount;
    }

    @Override
    public int getAmountAsInt() {
        return amount;
    }

    @Override
    public long getCapacityAsLong() {
        return capacity;
    }

    @Override
    public int insert(int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonNegative(amount);
        int inserted = Math.min(Math.min(amount, maxInsert), capacity - this.amount);
        if (inserted > 0) {
            updateSnapshots(transaction);
            this.amount += inserted;
            return inserted;
        }
        return 0;
    }

    @Override
    public int extract(int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonNegative(amount);
        int extracted = Math.min(Math.min(amount, maxExtract), this.amount);
        if (extracted > 0) {
            updateSnapshots(transaction);
            this.amount -= extracted;
            return extracted;
        }
        return 0;
    }

    /** Called after the amount changed: by set, and when the outermost transaction that changed it commits. */
    protected void onEnergyChanged(int previousAmount) {
    }

    @Override
    protected Integer createSnapshot() {
        return amount;
    }

    @Override
    protected void revertToSnapshot(Integer snapshot) {
        amount = snapshot;
    }

    @Override
    protected void onRootCommit(Integer originalState) {
        if (originalState != amount) {
            onEnergyChanged(originalState);
        }
    }
}
