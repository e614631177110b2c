/*
 * Treats a list of storage nodes as one pooled inventory, skipping any node that reports unloaded.
 * aggregate sums counts of identical items, meaning the same item and components, across every
 * slot into entries that pair a one-count prototype with a long total. insert first tops up
 * existing matching stacks and then fills empty slots that accept the item, walking nodes in list
 * order and slots in index order. extract removes matching items in the same order. Neither method
 * changes the stack it is given; insert reports how many items it placed, and extract builds a
 * fresh stack.
 */
package br.com.pritenix.industrialized.machine.arcane;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public final class ArcaneStorageOperations {
    private ArcaneStorageOperations() {
    }

    public static List<StackEntry> aggregate(List<? extends ArcaneStorageNode> nodes) {
        // Insertion order is kept, and a long total avoids int overflow when many full stacks are
        // summed.
        Map<ItemKey, Long> totals = new LinkedHashMap<>();
        for (ArcaneStorageNode node : nodes) {
            if (!node.isArcaneStorageLoaded()) {
                continue;
            }
            Container inventory = node.arcaneStorageInventory();
            for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
                ItemStack stack = inventory.getItem(slot);
                if (stack.isEmpty() || stack.getCount() <= 0) {
                    continue;
                }
                // ItemKey compares by item and components only, so stacks of different sizes from
                // different slots merge into one total.
                totals.merge(new ItemKey(stack), (long) stack.getCount(), Long::sum);
            }
        }

        List<StackEntry> result = new ArrayList<>(totals.size());
        for (Map.Entry<ItemKey, Long> entry : totals.entrySet()) {
            result.add(new StackEntry(entry.getKey().prototype, entry.getValue()));
        }
        // Entries sort by registry id string; entries of the same item with different components
        // fall back to component hash, and the stable sort keeps insertion order on equal hashes.
        result.sort(Comparator
                .comparing((StackEntry entry) -> BuiltInRegistries.ITEM.getKey(entry.prototype().getItem()).toString())
                .thenComparingInt(entry -> ItemStack.hashItemAndComponents(entry.prototype())));
        return List.copyOf(result);
    }

    public static int insert(List<? extends ArcaneStorageNode> nodes, ItemStack source, int requested) {
        if (source.isEmpty() || requested <= 0) {
            return 0;
        }
        // Never inserts more than the source holds; for example, requested 100 from a stack of 64
        // caps at 64.
        int remaining = Math.min(requested, source.getCount());
        int inserted = 0;
        for (ArcaneStorageNode node : nodes) {
            if (remaining <= 0) {
                break;
            }
            if (!node.isArcaneStorageLoaded()) {
                continue;
            }
            Container inventory = node.arcaneStorageInventory();
            for (int slot = 0; slot < inventory.getContainerSize() && remaining > 0; slot++) {
                ItemStack stored = inventory.getItem(slot);
                if (stored.isEmpty() || !ItemStack.isSameItemSameComponents(stored, source)) {
                    continue;
                }
                // Example: stored 40, capacity 64, remaining 30 gives accepted 24, leaving 6 for
                // later slots.
                int capacity = inventory.getMaxStackSize(stored);
                int accepted = Math.min(remaining, capacity - stored.getCount());
                if (accepted <= 0) {
                    continue;
                }
                // The grown copy is written back through setItem instead of growing the stored
                // stack in place.
                ItemStack updated = stored.copy();
                updated.grow(accepted);
                inventory.setItem(slot, updated);
                remaining -= accepted;
                inserted += accepted;
            }
        }
        // Empty slots are filled only after every partial stack has been topped up, so items merge
        // into existing stacks before spreading into new slots.
        for (ArcaneStorageNode node : nodes) {
            if (remaining <= 0) {
                break;
            }
            if (!node.isArcaneStorageLoaded()) {
                continue;
            }
            Container inventory = node.arcaneStorageInventory();
            for (int slot = 0; slot < inventory.getContainerSize() && remaining > 0; slot++) {
                // Only empty slots whose container accepts the source item are used.
                if (!inventory.getItem(slot).isEmpty() || !inventory.canPlaceItem(slot, source)) {
                    continue;
                }
                int accepted = Math.min(remaining, inventory.getMaxStackSize(source));
                if (accepted <= 0) {
                    continue;
                }
                inventory.setItem(slot, source.copyWithCount(accepted));
                remaining -= accepted;
                inserted += accepted;
            }
        }
        return inserted;
    }

    public static ItemStack extract(List<? extends ArcaneStorageNode> nodes, ItemStack prototype, int requested) {
        if (prototype.isEmpty() || requested <= 0) {
            return ItemStack.EMPTY;
        }
        // requested is not clamped, so the result may hold fewer items than asked for.
        int remaining = requested;
        int extracted = 0;
        for (ArcaneStorageNode node : nodes) {
            if (remaining <= 0) {
                break;
            }
            if (!node.isArcaneStorageLoaded()) {
                continue;
            }
            Container inventory = node.arcaneStorageInventory();
            for (int slot = 0; slot < inventory.getContainerSize() && remaining > 0; slot++) {
                ItemStack stored = inventory.getItem(slot);
                if (stored.isEmpty() || !ItemStack.isSameItemSameComponents(stored, prototype)) {
                    continue;
                }
                // Counts use what removeItem actually returned, in case the container hands back
                // less than asked.
                ItemStack removed = inventory.removeItem(slot, Math.min(remaining, stored.getCount()));
                if (!removed.isEmpty()) {
                    extracted += removed.getCount();
                    remaining -= removed.getCount();
                }
            }
        }
        // The result is built from the prototype, not from the removed stacks, and is EMPTY when
        // nothing matched.
        return extracted <= 0 ? ItemStack.EMPTY : prototype.copyWithCount(extracted);
    }

    public record StackEntry(ItemStack prototype, long amount) {
        /**
         * Null, empty, or non-positive input collapses to EMPTY with amount 0; otherwise the
         * prototype is cut to count 1, so only amount carries the quantity.
         */
        public StackEntry {
            if (prototype == null || prototype.isEmpty() || amount <= 0) {
                prototype = ItemStack.EMPTY;
                amount = 0;
            } else {
                prototype = prototype.copyWithCount(1);
            }
        }

        public ItemStack displayStack() {
            // Clamps the long total to int; an amount of 3,000,000,000 shows as 2147483647.
            return prototype.isEmpty() ? ItemStack.EMPTY : prototype.copyWithCount((int) Math.min(Integer.MAX_VALUE, amount));
        }
    }

    /**
     * Equality and hash both rely on item plus components while ignoring count, which keeps them
     * consistent for use as a map key.
     */
    private static final class ItemKey {
        private final ItemStack prototype;

        private ItemKey(ItemStack stack) {
            this.prototype = stack.copyWithCount(1);
        }

        @Override
        public boolean equals(Object value) {
            return value instanceof ItemKey other && ItemStack.isSameItemSameComponents(prototype, other.prototype);
        }

        @Override
        public int hashCode() {
            return ItemStack.hashItemAndComponents(prototype);
        }
    }
}
