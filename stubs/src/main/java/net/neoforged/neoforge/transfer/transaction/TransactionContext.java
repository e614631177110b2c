// Stand-in for NeoForge's TransactionContext: the view of an open transaction that handlers receive (not the real code).
package net.neoforged.neoforge.transfer.transaction;

public interface TransactionContext {
}
