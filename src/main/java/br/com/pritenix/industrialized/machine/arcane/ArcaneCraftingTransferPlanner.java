/*
 * Decides whether a crafting recipe fits a 3x3 grid with every ingredient used, then builds the
 * grid contents for moving items into it. plan merges the available stacks into candidates, one
 * per distinct item and component set. findAssignment then searches by backtracking for a distinct
 * enough-stocked candidate for every ingredient at a given craft count. That count is either the
 * requested one or the largest one found by binary search up to the cap. The chosen assignment is
 * laid onto the nine slots through PlaceRecipeHelper, and a plan is returned only if every
 * functional slot ended up filled.
 */
package br.com.pritenix.industrialized.machine.arcane;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.recipebook.PlaceRecipeHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.ShapedRecipe;

/**
 * Chooses an ingredient assignment for one exact 3x3 recipe and converts it to the placement
 * protocol used by vanilla recipe-book moves. A valid plan fills every functional crafting slot.
 */
public final class ArcaneCraftingTransferPlanner {
    public static final int GRID_WIDTH = 3;
    public static final int GRID_HEIGHT = 3;
    public static final int GRID_SIZE = GRID_WIDTH * GRID_HEIGHT;

    /**
     * Upper bound on crafts per transfer, used by the search and again by the Plan constructor.
     */
    private static final int MAX_TRANSFER_CRAFTS = 64;

    private ArcaneCraftingTransferPlanner() {}

    public static boolean supports(CraftingRecipe recipe) {
        if (recipe == null) return false;
        // A shaped recipe wider or taller than three is rejected here; shapeless recipes are
        // judged only by the placement checks below.
        if (recipe instanceof ShapedRecipe shaped && (shaped.getWidth() > GRID_WIDTH || shaped.getHeight() > GRID_HEIGHT)) {
            return false;
        }

        PlacementInfo placement = recipe.placementInfo();
        if (placement.isImpossibleToPlace() || placement.ingredients().isEmpty()
                || placement.ingredients().size() > GRID_SIZE || placement.slotsToIngredientIndex().size() > GRID_SIZE) {
            return false;
        }

        // Every ingredient index must be reached by some slot. An index of -1 marks an empty slot,
        // and any other out-of-range index rejects the recipe.
        boolean[] used = new boolean[placement.ingredients().size()];
        for (int slot = 0; slot < placement.slotsToIngredientIndex().size(); slot++) {
            int ingredientIndex = placement.slotsToIngredientIndex().getInt(slot);
            if (ingredientIndex == -1) continue;
            if (ingredientIndex < 0 || ingredientIndex >= used.length) return false;
            used[ingredientIndex] = true;
        }
        for (boolean wasUsed : used) if (!wasUsed) return false;
        return true;
    }

    public static Optional<Plan> plan(CraftingRecipe recipe, List<AvailableStack> available,
            boolean useMaxItems, int requestedCrafts) {
        if (!supports(recipe) || available == null) return Optional.empty();
        List<Candidate> candidates = mergeCandidates(available);
        if (candidates.isEmpty()) return Optional.empty();

        int crafts;
        List<ItemStack> assignment;
        // Binary search over 1 to 64 works because a count that fits implies every smaller count
        // fits. For example, with one ingredient matched by a single 10-item candidate, 32 and 16
        // fail, 8 fits, 12 fails, 10 fits and 11 fails, so crafts ends at 10.
        if (useMaxItems) {
            crafts = 0;
            assignment = List.of();
            int low = 1;
            int high = MAX_TRANSFER_CRAFTS;
            while (low <= high) {
                int middle = low + ((high - low) / 2);
                List<ItemStack> candidateAssignment = findAssignment(recipe.placementInfo().ingredients(), candidates, middle);
                if (candidateAssignment == null) {
                    high = middle - 1;
                } else {
                    crafts = middle;
                    assignment = candidateAssignment;
                    low = middle + 1;
                }
            }
            // Even a single craft could not be covered.
            if (crafts <= 0) return Optional.empty();
        } else {
            crafts = requestedCrafts;
            if (crafts <= 0 || crafts > MAX_TRANSFER_CRAFTS) return Optional.empty();
            assignment = findAssignment(recipe.placementInfo().ingredients(), candidates, crafts);
            if (assignment == null) return Optional.empty();
        }

        List<ItemStack> slots = new ArrayList<>(GRID_SIZE);
        for (int slot = 0; slot < GRID_SIZE; slot++) slots.add(ItemStack.EMPTY);
        // Effectively final copies so the lambda below can read them.
        int plannedCrafts = crafts;
        List<ItemStack> plannedAssignment = assignment;
        // The helper maps each recipe slot onto a grid position and reports the crafting slot
        // index. Each ingredient's chosen candidate is placed there as a stack of plannedCrafts
        // items.
        PlaceRecipeHelper.placeRecipe(
                GRID_WIDTH,
                GRID_HEIGHT,
                recipe,
                recipe.placementInfo().slotsToIngredientIndex(),
                (ingredientIndex, craftingSlot, x, y) -> {
                    if (ingredientIndex == -1) return;
                    slots.set(craftingSlot, plannedAssignment.get(ingredientIndex).copyWithCount(plannedCrafts));
                });

        // The plan is accepted only when filled slots equal the slots with an ingredient, so a
        // placement that dropped a slot yields empty.
        long filledSlots = slots.stream().filter(stack -> !stack.isEmpty()).count();
        long functionalSlots = 0L;
        for (int slot = 0; slot < recipe.placementInfo().slotsToIngredientIndex().size(); slot++) {
            if (recipe.placementInfo().slotsToIngredientIndex().getInt(slot) != -1) functionalSlots++;
        }
        return filledSlots == functionalSlots ? Optional.of(new Plan(slots, crafts)) : Optional.empty();
    }

    /**
     * Merges stacks with the same item and components and sums their amounts, skipping null, empty
     * and non-positive inputs. First-appearance order is kept, and it sets the order in which the
     * search tries candidates.
     */
    private static List<Candidate> mergeCandidates(List<AvailableStack> stacks) {
        List<Candidate> result = new ArrayList<>();
        for (AvailableStack input : stacks) {
            if (input == null || input.prototype().isEmpty() || input.amount() <= 0L) continue;
            Candidate existing = null;
            for (Candidate candidate : result) {
                if (ItemStack.isSameItemSameComponents(candidate.prototype, input.prototype())) {
                    existing = candidate;
                    break;
                }
            }
            if (existing == null) {
                result.add(new Candidate(input.prototype(), input.amount()));
            } else {
                existing.amount = saturatedAdd(existing.amount, input.amount());
            }
        }
        return result;
    }

    private static long saturatedAdd(long first, long second) {
        // Clamps to Long.MAX_VALUE instead of wrapping. Only a positive second operand is guarded,
        // which is all mergeCandidates passes.
        return second > 0L && first > Long.MAX_VALUE - second ? Long.MAX_VALUE : first + second;
    }

    private static List<ItemStack> findAssignment(List<Ingredient> ingredients,
            List<Candidate> candidates, int crafts) {
        List<Integer> ingredientOrder = new ArrayList<>(ingredients.size());
        for (int index = 0; index < ingredients.size(); index++) ingredientOrder.add(index);
        // Most constrained ingredients first, so the backtracking search prunes early.
        ingredientOrder.sort(Comparator
                .comparingInt((Integer index) -> matchingCandidateCount(ingredients.get(index), candidates, crafts))
                .thenComparingInt(Integer::intValue));
        // Ties fall back to the ingredient index, so the order is deterministic. If even the most
        // constrained ingredient has no usable candidate, the search is skipped.
        if (ingredientOrder.isEmpty() || matchingCandidateCount(
                ingredients.get(ingredientOrder.getFirst()), candidates, crafts) == 0) {
            return null;
        }

        // Per-candidate stock that is decremented as ingredients claim crafts items each, so two
        // ingredients cannot over-draw one candidate.
        long[] remaining = new long[candidates.size()];
        for (int index = 0; index < candidates.size(); index++) remaining[index] = candidates.get(index).amount;
        List<ItemStack> assignment = new ArrayList<>(ingredients.size());
        for (int index = 0; index < ingredients.size(); index++) assignment.add(ItemStack.EMPTY);
        return assign(0, ingredientOrder, ingredients, candidates, remaining, crafts, assignment) ? assignment : null;
    }

    /**
     * A candidate counts only if it holds at least crafts items, its stack size can hold crafts in
     * one slot, and the ingredient accepts it.
     */
    private static int matchingCandidateCount(Ingredient ingredient, List<Candidate> candidates, int crafts) {
        int count = 0;
        for (Candidate candidate : candidates) {
            if (candidate.amount >= crafts && candidate.prototype.getMaxStackSize() >= crafts
                    && ingredient.test(candidate.prototype)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Depth-first search in ingredientOrder that tries candidates in list order and undoes a claim
     * when the rest fails. For example, two plank ingredients at 4 crafts with oak 6 and birch 4:
     * the first takes oak, leaving 2, so the second cannot take oak and takes birch.
     */
    private static boolean assign(int position, List<Integer> ingredientOrder,
            List<Ingredient> ingredients, List<Candidate> candidates, long[] remaining,
            int crafts, List<ItemStack> assignment) {
        if (position >= ingredientOrder.size()) return true;
        int ingredientIndex = ingredientOrder.get(position);
        Ingredient ingredient = ingredients.get(ingredientIndex);
        for (int candidateIndex = 0; candidateIndex < candidates.size(); candidateIndex++) {
            Candidate candidate = candidates.get(candidateIndex);
            // Each slot holds all crafts items as one stack, so a prototype whose max stack size
            // is below crafts cannot fill it; for example, a 16-stack item cannot serve 20 crafts.
            if (remaining[candidateIndex] < crafts || candidate.prototype.getMaxStackSize() < crafts
                    || !ingredient.test(candidate.prototype)) {
                continue;
            }
            remaining[candidateIndex] -= crafts;
            assignment.set(ingredientIndex, candidate.prototype);
            if (assign(position + 1, ingredientOrder, ingredients, candidates, remaining, crafts, assignment)) {
                return true;
            }
            // Backtrack: restore the claimed items and clear the slot before trying the next
            // candidate.
            remaining[candidateIndex] += crafts;
            assignment.set(ingredientIndex, ItemStack.EMPTY);
        }
        return false;
    }

    /**
     * Invalid input normalizes to EMPTY with amount 0, which mergeCandidates then skips. A valid
     * prototype is stored with count 1 because the quantity lives in amount.
     */
    public record AvailableStack(ItemStack prototype, long amount) {
        public AvailableStack {
            if (prototype == null || prototype.isEmpty() || amount <= 0L) {
                prototype = ItemStack.EMPTY;
                amount = 0L;
            } else {
                prototype = prototype.copyWithCount(1);
            }
        }
    }

    /**
     * Requires exactly nine slots and a craft count from 1 to the cap. Stacks are copied into an
     * unmodifiable list, and empty ones are replaced by ItemStack.EMPTY.
     */
    public record Plan(List<ItemStack> targetStacks, int crafts) {
        public Plan(List<ItemStack> targetStacks, int crafts) {
            if (targetStacks == null || targetStacks.size() != GRID_SIZE) {
                throw new IllegalArgumentException("A crafting transfer plan must contain nine slots");
            }
            if (crafts <= 0 || crafts > MAX_TRANSFER_CRAFTS) {
                throw new IllegalArgumentException("Invalid crafting transfer count: " + crafts);
            }
            targetStacks = targetStacks.stream()
                    .map(stack -> stack.isEmpty() ? ItemStack.EMPTY : stack.copy())
                    .toList();
            this.targetStacks = targetStacks;
            this.crafts = crafts;
        }
    }

    /**
     * The amount is changed only while merging; the assignment search works on a separate
     * remaining array.
     */
    private static final class Candidate {
        private final ItemStack prototype;
        private long amount;

        private Candidate(ItemStack prototype, long amount) {
            this.prototype = prototype.copyWithCount(1);
            this.amount = amount;
        }
    }
}
