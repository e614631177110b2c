/*
 * Moves recipe ingredients between a player's inventory, a terminal's storage network and a
 * crafting grid, keeping each operation all-or-nothing. apply empties the grid into a pool,
 * fillGrid draws each planned stack from that pool and then from the inventory and the network,
 * stowGridRemainders pushes unused pool items out, and the recipe must then match; any failure
 * reverses the recorded network moves and restores the inventory and grid from copies.
 * refillEmptySlots tops up drained slots using a snapshot from snapshotCrafting taken before a
 * craft. returnGridToStorage empties the grid into storage only if every stack fits.
 */
package br.com.pritenix.industrialized.machine.menu;

import br.com.pritenix.industrialized.machine.arcane.ArcaneCraftingTransferPlanner;
import br.com.pritenix.industrialized.machine.block.entity.ArcaneStorageTerminalBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.level.Level;

/** Transaction helpers moving recipe ingredients between inventories and storage. */
final class ArcaneStorageTerminalRecipeTransfer {
	private ArcaneStorageTerminalRecipeTransfer() {
	}

	/**
	 * Each entry is a copy at the same index as its slot, so later grid changes never alter the
	 * snapshot, and the result is unmodifiable.
	 */
	static List<ItemStack> snapshotCrafting(CraftingContainer craftSlots) {
		List<ItemStack> snapshot = new ArrayList<>(craftSlots.getContainerSize());
		for (int slot = 0; slot < craftSlots.getContainerSize(); slot++) {
			snapshot.add(craftSlots.getItem(slot).copy());
		}
		return List.copyOf(snapshot);
	}

	/**
	 * Returns false without touching anything if the terminal is not operational or the snapshot
	 * size differs from the grid, e.g. a 9-entry snapshot against a 4-slot grid.
	 */
	static boolean refillEmptySlots(
			ArcaneStorageTerminalBlockEntity terminal,
			CraftingContainer craftSlots,
			List<ItemStack> beforeCraft) {
		if (!terminal.isOperational()
				|| beforeCraft == null
				|| beforeCraft.size() != craftSlots.getContainerSize()) {
			return false;
		}
		boolean changed = false;
		for (int slot = 0; slot < craftSlots.getContainerSize(); slot++) {
			if (!craftSlots.getItem(slot).isEmpty()) {
				continue;
			}
			ItemStack prototype = beforeCraft.get(slot);
			if (prototype.isEmpty()) {
				continue;
			}
			// Asks for a single item; a slot still holding something, e.g. reduced from 5 to 4,
			// was skipped above, so only fully drained slots are refilled, each to a count of one.
			ItemStack replacement = terminal.extractFromStorage(prototype, 1);
			if (!replacement.isEmpty()) {
				craftSlots.setItem(slot, replacement);
				changed = true;
			}
		}
		return changed;
	}

	static boolean returnGridToStorage(
			ArcaneStorageTerminalBlockEntity terminal,
			CraftingContainer craftSlots) {
		if (!terminal.isOperational()) {
			return false;
		}
		// Works on copies so the grid stays intact until every insertion has succeeded.
		List<ItemStack> craftingSnapshot = snapshotCrafting(craftSlots);
		if (craftingSnapshot.stream().allMatch(ItemStack::isEmpty)) {
			return false;
		}
		List<ItemStack> networkInserted = new ArrayList<>();
		for (ItemStack stack : craftingSnapshot) {
			if (stack.isEmpty()) {
				continue;
			}
			int inserted = terminal.insertIntoStorage(stack, stack.getCount());
			if (inserted > 0) {
				networkInserted.add(stack.copyWithCount(inserted));
			}
			// A partial insert, e.g. 3 of 8, is still recorded, so the rollback pulls those 3 and
			// all earlier inserts back out.
			if (inserted != stack.getCount()) {
				rollbackNetwork(terminal, List.of(), networkInserted);
				return false;
			}
		}
		// Cleared only after all inserts succeed; clearing earlier would lose items when an insert
		// fails.
		for (int slot = 0; slot < craftSlots.getContainerSize(); slot++) {
			craftSlots.setItem(slot, ItemStack.EMPTY);
		}
		return true;
	}

	static boolean apply(
			ArcaneStorageTerminalBlockEntity terminal,
			Inventory inventory,
			CraftingContainer craftSlots,
			CraftingRecipe recipe,
			Level level,
			ArcaneCraftingTransferPlanner.Plan plan,
			boolean networkFirst) {
		// Taken before any mutation so a failure can restore the exact prior contents.
		List<ItemStack> inventorySnapshot = snapshot(inventory.getNonEquipmentItems());
		List<ItemStack> craftingSnapshot = new ArrayList<>(craftSlots.getContainerSize());
		List<ItemStack> gridPool = new ArrayList<>(craftSlots.getContainerSize());
		// Each grid stack is kept twice: once for restoring and once in a pool that the plan
		// consumes first, so items already in the grid are reused before inventory or storage.
		for (int slot = 0; slot < craftSlots.getContainerSize(); slot++) {
			ItemStack stack = craftSlots.getItem(slot).copy();
			craftingSnapshot.add(stack);
			gridPool.add(stack.copy());
			craftSlots.setItem(slot, ItemStack.EMPTY);
		}
		List<ItemStack> networkExtracted = new ArrayList<>();
		List<ItemStack> networkInserted = new ArrayList<>();
		// The short-circuit means stowing and matching run only after a complete fill.
		boolean applied = fillGrid(
				terminal, inventory, craftSlots, plan, gridPool, networkExtracted, networkFirst)
				&& stowGridRemainders(terminal, inventory, gridPool, networkInserted)
				&& recipe.matches(craftSlots.asCraftInput(), level);
		if (!applied) {
			rollbackNetwork(terminal, networkExtracted, networkInserted);
			restore(inventory.getNonEquipmentItems(), inventorySnapshot);
			restoreCrafting(craftSlots, craftingSnapshot);
		}
		inventory.setChanged();
		return applied;
	}

	private static boolean fillGrid(
			ArcaneStorageTerminalBlockEntity terminal,
			Inventory inventory,
			CraftingContainer craftSlots,
			ArcaneCraftingTransferPlanner.Plan plan,
			List<ItemStack> gridPool,
			List<ItemStack> networkExtracted,
			boolean networkFirst) {
		List<ItemStack> playerItems = inventory.getNonEquipmentItems();
		// Plan index maps directly to grid slot. Example: need 4, pool gives 1; with networkFirst,
		// storage gives 2 and the inventory 1, so need reaches 0 and the slot is written.
		for (int slot = 0; slot < plan.targetStacks().size(); slot++) {
			ItemStack target = plan.targetStacks().get(slot);
			if (target.isEmpty()) {
				continue;
			}
			int needed = target.getCount();
			needed -= removeMatching(gridPool, target, needed);
			if (networkFirst) {
				needed -= removeFromNetwork(terminal, target, needed, networkExtracted);
				needed -= removeMatching(playerItems, target, needed);
			} else {
				needed -= removeMatching(playerItems, target, needed);
				needed -= removeFromNetwork(terminal, target, needed, networkExtracted);
			}
			if (needed > 0) {
				// Removals already made are left for apply to roll back.
				return false;
			}
			// Sources have already been reduced by the full count, so a fresh copy of the target
			// is placed.
			craftSlots.setItem(slot, target.copy());
		}
		return true;
	}

	private static int removeFromNetwork(
			ArcaneStorageTerminalBlockEntity terminal,
			ItemStack prototype,
			int requested,
			List<ItemStack> networkExtracted) {
		if (requested <= 0) {
			return 0;
		}
		ItemStack extracted = terminal.extractFromStorage(prototype, requested);
		if (extracted.isEmpty()) {
			return 0;
		}
		// Records a copy of what left storage so rollback can reinsert it; the count returned may
		// be less than requested.
		networkExtracted.add(extracted.copy());
		return extracted.getCount();
	}

	/**
	 * Shrinks matching stacks in place, in index order, until the request is met, and returns how
	 * much was taken.
	 */
	private static int removeMatching(List<ItemStack> sources, ItemStack prototype, int requested) {
		int remaining = requested;
		for (int slot = 0; slot < sources.size() && remaining > 0; slot++) {
			ItemStack source = sources.get(slot);
			if (source.isEmpty() || !ItemStack.isSameItemSameComponents(source, prototype)) {
				continue;
			}
			int removed = Math.min(remaining, source.getCount());
			source.shrink(removed);
			remaining -= removed;
			if (source.isEmpty()) {
				sources.set(slot, ItemStack.EMPTY);
			}
		}
		return requested - remaining;
	}

	/**
	 * Unused pool items go to storage first and the rest to the player inventory; false if the
	 * inventory cannot take everything.
	 */
	private static boolean stowGridRemainders(
			ArcaneStorageTerminalBlockEntity terminal,
			Inventory inventory,
			List<ItemStack> gridPool,
			List<ItemStack> networkInserted) {
		for (ItemStack pooled : gridPool) {
			if (pooled.isEmpty()) {
				continue;
			}
			ItemStack remainder = pooled.copy();
			int inserted = terminal.insertIntoStorage(remainder, remainder.getCount());
			if (inserted > 0) {
				// Only the inserted part is recorded, so rollback extracts exactly that amount.
				networkInserted.add(remainder.copyWithCount(inserted));
				remainder.shrink(inserted);
			}
			if (!remainder.isEmpty() && !insertIntoPlayerInventory(inventory, remainder)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Example: moving 70 of an item that stacks to 64, an existing 60 takes 4, then empty slots
	 * receive 64 and 2. A false result leaves partial placements for the caller's restore.
	 */
	private static boolean insertIntoPlayerInventory(Inventory inventory, ItemStack moving) {
		List<ItemStack> playerItems = inventory.getNonEquipmentItems();
		for (int slot = 0; slot < playerItems.size(); slot++) {
			ItemStack stored = playerItems.get(slot);
			if (!stored.isEmpty()
					&& ItemStack.isSameItemSameComponents(stored, moving)
					&& stored.isStackable()) {
				int accepted = Math.min(moving.getCount(),
						stored.getMaxStackSize() - stored.getCount());
				if (accepted > 0) {
					stored.grow(accepted);
					moving.shrink(accepted);
					if (moving.isEmpty()) {
						return true;
					}
				}
			}
		}
		for (int slot = 0; slot < playerItems.size(); slot++) {
			if (playerItems.get(slot).isEmpty()) {
				int accepted = Math.min(moving.getCount(), moving.getMaxStackSize());
				playerItems.set(slot, moving.copyWithCount(accepted));
				moving.shrink(accepted);
				if (moving.isEmpty()) {
					return true;
				}
			}
		}
		return moving.isEmpty();
	}

	private static void rollbackNetwork(
			ArcaneStorageTerminalBlockEntity terminal,
			List<ItemStack> extracted,
			List<ItemStack> inserted) {
		// Inserts are undone newest first, then extracted stacks go back to storage.
		for (int index = inserted.size() - 1; index >= 0; index--) {
			ItemStack stack = inserted.get(index);
			terminal.extractFromStorage(stack, stack.getCount());
		}
		for (ItemStack stack : extracted) {
			terminal.insertIntoStorage(stack, stack.getCount());
		}
	}

	private static List<ItemStack> snapshot(List<ItemStack> stacks) {
		return stacks.stream().map(ItemStack::copy).toList();
	}

	private static void restore(List<ItemStack> destination, List<ItemStack> snapshot) {
		for (int slot = 0; slot < snapshot.size(); slot++) {
			// Writes copies so the snapshot is never shared with the live inventory.
			destination.set(slot, snapshot.get(slot).copy());
		}
	}

	private static void restoreCrafting(CraftingContainer craftSlots, List<ItemStack> snapshot) {
		for (int slot = 0; slot < snapshot.size(); slot++) {
			craftSlots.setItem(slot, snapshot.get(slot).copy());
		}
	}
}
