/*
 * Moves one processing pattern's inputs from a source handler into a target inside a child
 * transaction of the caller's. It first inserts every non-empty ingredient into the target, then
 * extracts the same amounts from consecutive source slots. It commits only if every step moves the
 * full count; on any shortfall it returns false, and the uncommitted transaction is closed,
 * discarding its changes.
 */
package br.com.pritenix.industrialized.machine.arcane;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public final class ArcaneProcessingTransfer {
	private ArcaneProcessingTransfer() {
	}

	public static boolean dispatch(
			List<ItemStack> ingredients, ResourceHandler<ItemResource> source, int firstSourceSlot,
			ResourceHandler<ItemResource> target, TransactionContext parent) {
		// Ingredient i maps to source slot firstSourceSlot + i, so the whole list must fit; with 9
		// source slots and 3 ingredients the start may be 0 to 6.
		if (ingredients.isEmpty() || firstSourceSlot < 0
				|| firstSourceSlot > source.size() - ingredients.size()) return false;
		try (Transaction transaction = Transaction.open(parent)) {
			boolean hasInput = false;
			for (ItemStack ingredient : ingredients) {
				if (ingredient.isEmpty()) continue;
				hasInput = true;
				if (target.insert(ItemResource.of(ingredient), ingredient.getCount(), transaction)
						!= ingredient.getCount()) return false;
			}
			// A list made only of empty stacks moves nothing and is reported as a failure.
			if (!hasInput) return false;
			for (int slot = 0; slot < ingredients.size(); slot++) {
				ItemStack ingredient = ingredients.get(slot);
				if (!ingredient.isEmpty() && source.extract(firstSourceSlot + slot,
						ItemResource.of(ingredient), ingredient.getCount(), transaction)
						!= ingredient.getCount()) return false;
			}
			transaction.commit();
			return true;
		}
	}
}
