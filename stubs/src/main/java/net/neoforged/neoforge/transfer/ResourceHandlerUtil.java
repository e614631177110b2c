// Stand-in for NeoForge's ResourceHandlerUtil: moving resources between two handlers (not the real code).
package net.neoforged.neoforge.transfer;

import java.util.function.Predicate;

import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.resource.ResourceStack;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public final class ResourceHandlerUtil {
    private ResourceHandlerUtil() {
    }

    /**
     * Moves up to amount of the first resource of from (in index order) that passes the filter and
     * that to accepts. Returns what moved, or null when nothing did.
     */
    public static <T extends Resource> ResourceStack<T> moveFirst(ResourceHandler<T> from, ResourceHandler<T> to,
            Predicate<T> filter, int amount, TransactionContext transaction) {
        if (from == null || to == null || amount <= 0) {
            return null;
        }
        for (int index = 0; index < from.size(); index++) {
            T resource = from.getResource(index);
            if (resource.isEmpty() || !filter.test(resource)) {
                continue;
            }
            int moved = move(from, to, resource, amount, transaction);
            if (moved > 0) {
                return new ResourceStack<>(resource, moved);
            }
        }
        return null;
    }

    /** Moves up to amount of one resource, keeping both sides consistent: what leaves from is what enters to. */
    public static <T extends Resource> int move(ResourceHandler<T> from, ResourceHandler<T> to, T resource, int amount,
            TransactionContext transaction) {
        int accepted;
        try (Transaction simulation = Transaction.open(transaction)) {
            int extracted = from.extract(resource, amount, simulation);
            accepted = extracted == 0 ? 0 : to.insert(resource, extracted, simulation);
        }
        if (accepted <= 0) {
            return 0;
        }
        try (Transaction move = Transaction.open(transaction)) {
            int extracted = from.extract(resource, accepted, move);
            int inserted = to.insert(resource, extracted, move);
            if (extracted != accepted || inserted != extracted) {
                return 0;
            }
            move.commit();
            return inserted;
        }
    }
}
