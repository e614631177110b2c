/*
 * Turns a pattern and a requested item count into an immutable plan: how many operations run, how
 * many items they produce, and the total items needed for each distinct ingredient. The static
 * factory create is the only way to build a plan. It returns an empty Optional instead of throwing
 * when the pattern is null, when the tuning helpers yield a non-positive count, when an output
 * would pass the batch cap, when one ingredient entry would exceed its stack size, or when the
 * pattern has no non-empty ingredient.
 */
package br.com.pritenix.industrialized.machine.arcane;

import br.com.pritenix.industrialized.machine.LaserCrafterTuning;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;

/**
 * Immutable plan that decomposes one autocraft request into sequential Arcane Laser Crafter
 * operations, together with the merged ingredient requirements of those operations.
 */
public final class ArcaneCraftPlan {
    private final ArcanePatternData pattern;
    private final int requestedItems;
    private final int operations;
    private final int producedItems;
    private final List<Requirement> requirements;

    private ArcaneCraftPlan(ArcanePatternData pattern, int requestedItems, int operations,
            int producedItems, List<Requirement> requirements) {
        this.pattern = pattern;
        this.requestedItems = requestedItems;
        this.operations = operations;
        this.producedItems = producedItems;
        // The list is an unmodifiable copy, and Requirement objects are immutable, so the plan
        // cannot change after construction.
        this.requirements = List.copyOf(requirements);
    }

    public static Optional<ArcaneCraftPlan> create(ArcanePatternData pattern, int requestedItems) {
        if (pattern == null) {
            return Optional.empty();
        }

        // Only the primary result's count feeds the tuning helpers. How operations and produced
        // items are derived from it is left to LaserCrafterTuning, and a zero or negative value
        // from either rejects the plan.
        int outputPerOperation = pattern.result().getCount();
        int operations = LaserCrafterTuning.operationsForRequestedItems(requestedItems, outputPerOperation);
        int producedItems = LaserCrafterTuning.producedItems(requestedItems, outputPerOperation);
        if (operations <= 0 || producedItems <= 0) {
            return Optional.empty();
        }
        // Every output of all planned operations must fit into a single stack of 64.
        if (pattern.results().stream().anyMatch(result -> (long) result.getCount() * operations > LaserCrafterTuning.MAX_CRAFT_BATCH_OUTPUT_ITEMS)) {
            return Optional.empty();
        }

        List<Requirement> requirements = new ArrayList<>();
        for (ItemStack ingredient : pattern.ingredients()) {
            if (ingredient.isEmpty()) {
                continue;
            }
            // Each grid entry is scaled by the operation count: one iron per operation over 3
            // operations needs 3. The long product avoids int overflow, and the check below
            // applies to each entry on its own, before entries are merged.
            long required = (long) operations * ingredient.getCount();
            if (required > ingredient.getMaxStackSize()) {
                return Optional.empty();
            }

            // Entries with the same item and components share one requirement, found by linear
            // search. The list therefore keeps the order in which each ingredient first appears.
            Requirement existing = requirements.stream()
                    .filter(requirement -> samePrototype(ingredient, requirement.prototype))
                    .findFirst()
                    .orElse(null);
            if (existing == null) {
                // The cast is exact because required was just bounded by the stack size.
                requirements.add(new Requirement(ingredient, (int) required));
            } else {
                // Requirement is immutable, so the merged total replaces the old entry at its
                // index. For example, two slots of one iron each over 3 operations end as a single
                // requirement of 6.
                int index = requirements.indexOf(existing);
                requirements.set(index, new Requirement(existing.prototype,
                        existing.requiredItems + (int) required));
            }
        }
        // A pattern whose ingredients are all empty yields no plan.
        if (requirements.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(new ArcaneCraftPlan(pattern, requestedItems, operations,
                producedItems, requirements));
    }

    public ArcanePatternData pattern() {
        return pattern;
    }

    public int requestedItems() {
        return requestedItems;
    }

    public int operations() {
        return operations;
    }

    public int producedItems() {
        return producedItems;
    }

    public List<Requirement> requirements() {
        return requirements;
    }

    /**
     * Compares item and data components only and ignores counts; an empty stack never matches.
     */
    private static boolean samePrototype(ItemStack left, ItemStack right) {
        return !left.isEmpty() && !right.isEmpty()
                && ItemStack.isSameItemSameComponents(left, right);
    }

    /**
     * One distinct ingredient with its total item count. The constructor stores the prototype with
     * a count of 1 and rejects an empty prototype or a count below one.
     */
    public static final class Requirement {
        private final ItemStack prototype;
        private final int requiredItems;

        private Requirement(ItemStack prototype, int requiredItems) {
            this.prototype = Objects.requireNonNull(prototype, "prototype").copyWithCount(1);
            if (this.prototype.isEmpty() || requiredItems <= 0) {
                throw new IllegalArgumentException("Autocraft requirements must be non-empty and positive");
            }
            this.requiredItems = requiredItems;
        }

        public ItemStack prototype() {
            // Returns a copy so callers cannot alter the stored prototype.
            return prototype.copy();
        }

        public int requiredItems() {
            return requiredItems;
        }
    }
}
