// Stand-in for NeoForge's EnergyHandler: an energy store with transactional insert/extract (not the real code).
package net.neoforged.neoforge.transfer.energy;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public interface EnergyHandler {
    long getAmountAsLong();

    long getCapacityAsLong();

    /** Returns how much was inserted; the change stays only if the transaction commits. */
    int insert(int amount, TransactionContext transaction);

    /** Returns how much was extracted; the change stays only if the transaction commits. */
    int extract(int amount, TransactionContext transaction);

    default int getAmountAsInt() {
        return (int) Math.min(Integer.MAX_VALUE, getAmountAsLong());
    }
}
