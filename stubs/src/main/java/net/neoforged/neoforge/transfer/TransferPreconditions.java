// Stand-in for NeoForge's TransferPreconditions: argument checks shared by resource handlers (not the real code).
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.resource.Resource;

public final class TransferPreconditions {
    private TransferPreconditions() {
    }

    public static void checkNonEmptyNonNegative(Resource resource, int amount) {
        if (resource.isEmpty()) {
            throw new IllegalArgumentException("Expected a non-empty resource");
        }
        checkNonNegative(amount);
    }

    public static void checkNonNegative(int amount) {
        if (amount < 0) {
            throw new IllegalArgumentException("Expected a non-negative amount, got " + amount);
        }
    }
}
