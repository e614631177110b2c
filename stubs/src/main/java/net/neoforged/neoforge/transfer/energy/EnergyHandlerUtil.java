// Stand-in for NeoForge's EnergyHandlerUtil: moving energy between two handlers (not the real code).
package net.neoforged.neoforge.transfer.energy;

import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public final class EnergyHandlerUtil {
    private EnergyHandlerUtil() {
    }

    /** Moves up to amount from one handler to the other; what leaves from is exactly what enters to. */
    public static int move(EnergyHandler from, EnergyHandler to, int amount, TransactionContext transaction) {
        if (from == null || to == null || amount <= 0) {
            return 0;
        }
        int accepted;
        try (Transaction simulation = Transaction.open(transaction)) {
            int extracted = from.extract(amount, simulation);
            accepted = extracted == 0 ? 0 : to.insert(extracted, simulation);
        }
        if (accepted <= 0) {
            return 0;
        }
        try (Transaction move = Transaction.open(transaction)) {
            int extracted = from.extract(accepted, move);
            int inserted = to.insert(extracted, move);
            if (extracted != accepted || inserted != extracted) {
                return 0;
            }
            move.commit();
            return inserted;
        }
    }
}
