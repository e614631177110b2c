/*
 * Builds a crafting plan for a requested amount of a recipe's result from advertised patterns and
 * a snapshot of stored items, without touching real storage. create tries each pattern for the
 * root recipe. planBatches splits a request into per-step batches, and planStep expands one batch
 * into ingredient requirements. satisfy covers each requirement from stock first, then from spare
 * outputs of earlier steps, then by recursively planning a producer pattern. A PlanningState
 * carries free stock, spare outputs, storage demand and ordered steps, and alternatives run on
 * copies so a failed branch leaves no trace. Failures are ranked, and the least severe one is
 * reported together with the storage it would need.
 */
package br.com.pritenix.industrialized.machine.arcane;

import br.com.pritenix.industrialized.machine.ArcaneStorageTerminalTuning;
import br.com.pritenix.industrialized.machine.LaserCrafterTuning;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;

/**
 * Plano recursivo de um pedido de crafting.
 */
public final class ArcaneRecursiveCraftPlan {
    /**
     * failureRank orders these from least to most severe: MISSING_RESOURCES is preferred when
     * choosing which failure to report, and INVALID_PATTERN comes last.
     */
    public enum Failure {
        NONE,
        INVALID_AMOUNT,
        INVALID_PATTERN,
        MISSING_RESOURCES,
        CYCLIC_DEPENDENCY,
        PLAN_TOO_COMPLEX
    }

    private final ArcanePatternData rootPattern;
    private final int requestedItems;
    private final int producedItems;
    private final List<Step> steps;
    private final List<StorageRequirement> storageRequirements;

    private ArcaneRecursiveCraftPlan(
            ArcanePatternData rootPattern,
            int requestedItems,
            int producedItems,
            List<Step> steps,
            List<StorageRequirement> storageRequirements
    ) {
        this.rootPattern = rootPattern;
        this.requestedItems = requestedItems;
        this.producedItems = producedItems;
        // List.copyOf detaches the plan from the mutable planning state that built these lists.
        this.steps = List.copyOf(steps);
        this.storageRequirements = List.copyOf(storageRequirements);
    }

    /**
     * O estoque fornecido é consumido durante o planejamento e nunca é alterado pelo plano.
     * Recursos produzidos e consumidos dentro do mesmo plano são automaticamente reutilizados.
     */
    public static Result create(
            ResourceKey<Recipe<?>> rootRecipeId,
            int requestedItems,
            List<ArcanePatternData> advertisedPatterns,
            List<ArcaneStorageOperations.StackEntry> storedItems
    ) {
        // Null inputs are reported as INVALID_PATTERN rather than thrown.
        if (rootRecipeId == null || advertisedPatterns == null || storedItems == null) {
            return Result.failure(Failure.INVALID_PATTERN, List.of());
        }

        if (requestedItems <= 0) {
            return Result.failure(Failure.INVALID_AMOUNT, List.of());
        }

        // The catalog drops null and duplicate patterns and sorts the rest, so roots and producers
        // are always tried in a fixed order.
        PatternCatalog catalog = new PatternCatalog(advertisedPatterns);
        List<ArcanePatternData> roots = catalog.byRecipe(rootRecipeId);
        if (roots.isEmpty()) {
            return Result.failure(Failure.INVALID_PATTERN, List.of());
        }

        // Each root gets its own copy of this snapshot because planning mutates the state it is
        // handed.
        PlanningState initial = PlanningState.fromStorage(storedItems);
        Attempt bestFailure = null;
        boolean validAmount = false;

        for (ArcanePatternData root : roots) {
            // Roots whose computed total is not positive are skipped; if every root is skipped,
            // the request is reported as INVALID_AMOUNT rather than as a pattern problem.
            int totalProducedItems = LaserCrafterTuning.totalProducedItems(requestedItems, root.result().getCount());
            if (totalProducedItems <= 0) {
                continue;
            }

            validAmount = true;
            // finalOutput true keeps the root's delivered result out of the spare-output pool,
            // since those items are what the request hands back.
            Attempt attempt = planBatches(initial.copy(), catalog, root, requestedItems, true, List.of());
            if (attempt.failure == Failure.NONE) {
                ArcaneRecursiveCraftPlan plan = new ArcaneRecursiveCraftPlan(
                        root,
                        requestedItems,
                        totalProducedItems,
                        attempt.state.steps,
                        attempt.state.storageRequirements()
                );
                return Result.success(plan);
            }

            // The first root that succeeds wins; otherwise the least severe failure across roots
            // is kept, with earlier roots winning ties.
            bestFailure = preferredFailure(bestFailure, attempt);
        }

        if (!validAmount) {
            return Result.failure(Failure.INVALID_AMOUNT, List.of());
        }

        if (bestFailure == null) {
            return Result.failure(Failure.INVALID_PATTERN, List.of());
        }

        // These requirements include both stock the attempt would reserve and any shortfall it
        // recorded as missing.
        return Result.failure(bestFailure.failure, bestFailure.state.storageRequirements());
    }

    public ArcanePatternData rootPattern() {
        return rootPattern;
    }

    public int requestedItems() {
        return requestedItems;
    }

    public int producedItems() {
        return producedItems;
    }

    public List<Step> steps() {
        return steps;
    }

    public List<StorageRequirement> storageRequirements() {
        return storageRequirements;
    }

    /**
     * Plans one batch of a pattern: it satisfies every ingredient first and then appends its own
     * step, so dependencies always precede the steps that consume them. It may mutate the state
     * passed in, so callers hand it a copy or a state they own.
     */
    private static Attempt planStep(
            PlanningState state,
            PatternCatalog catalog,
            ArcanePatternData pattern,
            int requestedItems,
            boolean finalOutput,
            List<ResourceKey<Recipe<?>>> ancestry
    ) {
        // ancestry holds the recipe ids on the path from the root, so a pattern that needs itself,
        // directly or through other patterns, is rejected here.
        if (ancestry.contains(pattern.recipeId())) {
            return Attempt.failure(Failure.CYCLIC_DEPENDENCY, state);
        }

        // The path length also bounds recursion depth.
        if (ancestry.size() >= ArcaneStorageTerminalTuning.MAX_AUTOCRAFT_PLAN_DEPTH) {
            return Attempt.failure(Failure.PLAN_TOO_COMPLEX, state);
        }

        // ArcaneCraftPlan converts the item request into an operation count and per-ingredient
        // requirements; an empty result is treated as an unusable amount.
        ArcaneCraftPlan direct = ArcaneCraftPlan.create(pattern, requestedItems).orElse(null);
        if (direct == null) {
            return Attempt.failure(Failure.INVALID_AMOUNT, state);
        }

        // A fresh list per call keeps sibling requirements from seeing each other's recipe ids.
        List<ResourceKey<Recipe<?>>> nested = new ArrayList<>(ancestry);
        nested.add(pattern.recipeId());

        PlanningState current = state;
        Failure accumulatedFailure = Failure.NONE;

        // State is threaded through requirements in order, so an earlier requirement can use up
        // stock or spare outputs that a later one would otherwise get.
        for (ArcaneCraftPlan.Requirement requirement : direct.requirements()) {
            Attempt satisfied = satisfy(
                    current,
                    catalog,
                    requirement.prototype(),
                    requirement.requiredItems(),
                    nested
            );
            current = satisfied.state;

            if (satisfied.failure == Failure.NONE) {
                continue;
            }

            // A missing item does not stop the loop: the remaining requirements are still planned
            // so every shortfall is added to the storage demand. Any other failure aborts at once.
            if (satisfied.failure == Failure.MISSING_RESOURCES) {
                accumulatedFailure = Failure.MISSING_RESOURCES;
                continue;
            }

            return satisfied;
        }

        if (accumulatedFailure != Failure.NONE) {
            return Attempt.failure(accumulatedFailure, current);
        }

        // Checked after the ingredients, whose own steps count toward the same limit.
        if (current.steps.size() >= ArcaneStorageTerminalTuning.MAX_AUTOCRAFT_PLAN_STEPS) {
            return Attempt.failure(Failure.PLAN_TOO_COMPLEX, current);
        }

        current.steps.add(new Step(
                pattern,
                requestedItems,
                direct.operations(),
                direct.producedItems(),
                finalOutput
        ));

        // Outputs enter the spare pool scaled by the operation count, skipping the first entry of
        // results() on a final step. Example: 3 operations of a pattern whose results() are 2 A
        // then 1 B add 6 A and 3 B when not final, and only 3 B when final.
        List<ItemStack> outputs = pattern.results();
        for (int index = 0; index < outputs.size(); index++) {
            if (finalOutput && index == 0) {
                continue;
            }
            ItemStack output = outputs.get(index);
            current.addProduced(output, output.getCount() * direct.operations());
        }

        return Attempt.success(current);
    }

    /**
     * Covers requiredItems of one item from stock, then spare outputs, then a producer. It works
     * on a copy, so the caller's state is untouched, and the returned state reflects the path
     * taken.
     */
    private static Attempt satisfy(
            PlanningState state,
            PatternCatalog catalog,
            ItemStack prototype,
            int requiredItems,
            List<ResourceKey<Recipe<?>>> ancestry
    ) {
        PlanningState working = state.copy();
        // Stock taken here is also recorded as storage demand; a negative return means that record
        // would pass the demand cap.
        int fromStorage = working.consumeStored(prototype, requiredItems);
        if (fromStorage < 0) {
            return Attempt.failure(Failure.PLAN_TOO_COMPLEX, working);
        }

        int remaining = requiredItems - fromStorage;
        remaining -= working.consumeProduced(prototype, remaining);
        if (remaining <= 0) {
            return Attempt.success(working);
        }

        List<ArcanePatternData> producers = catalog.byOutput(prototype);
        if (producers.isEmpty()) {
            // With no producer, the shortfall is still added to demand so it appears in the
            // reported requirements.
            if (!working.addStorageDemand(prototype, remaining)) {
                return Attempt.failure(Failure.PLAN_TOO_COMPLEX, working);
            }
            return Attempt.failure(Failure.MISSING_RESOURCES, working);
        }

        Attempt bestFailure = null;
        for (ArcanePatternData producer : producers) {
            // planBatches counts in units of the producer's primary result, so the needed
            // operations are converted back into that unit. Example: 10 needed at 4 per operation,
            // with a primary result of 2, gives ceil(10/4) = 3 operations, so 6 primary items.
            int outputPerOperation = producer.outputCount(prototype);
            // The long cast keeps the multiplication from wrapping before the range check.
            long primaryItems = (long) divideRoundUp(remaining, outputPerOperation) * producer.result().getCount();
            if (primaryItems > Integer.MAX_VALUE) {
                bestFailure = preferredFailure(bestFailure, Attempt.failure(Failure.PLAN_TOO_COMPLEX, working));
                continue;
            }

            // finalOutput false puts every producer output, the wanted item included, into the
            // spare pool, and the share this requirement needs is then taken from there.
            Attempt produced = planBatches(working.copy(), catalog, producer, (int) primaryItems, false, ancestry);
            if (produced.failure != Failure.NONE) {
                bestFailure = preferredFailure(bestFailure, produced);
                continue;
            }

            int consumed = produced.state.consumeProduced(prototype, remaining);
            // Any surplus stays in the spare pool for later requirements; a shortfall after a
            // successful plan counts as INVALID_PATTERN, and the next producer is tried.
            if (consumed == remaining) {
                return produced;
            }

            bestFailure = preferredFailure(bestFailure, Attempt.failure(Failure.INVALID_PATTERN, produced.state));
        }

        return bestFailure == null ? Attempt.failure(Failure.INVALID_PATTERN, working) : bestFailure;
    }

    /**
     * Splits a request into steps of at most maximumOperationsPerStep operations, planning each
     * batch with planStep on one running state.
     */
    private static Attempt planBatches(
            PlanningState state,
            PatternCatalog catalog,
            ArcanePatternData pattern,
            int requiredItems,
            boolean finalOutput,
            List<ResourceKey<Recipe<?>>> ancestry
    ) {
        int outputPerOperation = pattern.result().getCount();
        int maximumOperations = maximumOperationsPerStep(pattern);
        if (outputPerOperation <= 0 || maximumOperations <= 0) {
            return Attempt.failure(Failure.INVALID_PATTERN, state);
        }

        // Example: 100 items at 4 per operation need 25 operations; with a limit of 16, that makes
        // 2 batches of 16 and 9 operations, requesting 64 and 36 items. Rounding up can overshoot:
        // 10 items at 4 per operation plan 12.
        int operationsRemaining = divideRoundUp(requiredItems, outputPerOperation);
        int batchCount = divideRoundUp(operationsRemaining, maximumOperations);
        // Each batch adds at least one step, so a request that cannot fit the remaining step
        // budget is rejected before any planning.
        if (batchCount > ArcaneStorageTerminalTuning.MAX_AUTOCRAFT_PLAN_STEPS - state.steps.size()) {
            return Attempt.failure(Failure.PLAN_TOO_COMPLEX, state);
        }

        PlanningState current = state;
        Failure accumulatedFailure = Failure.NONE;

        while (operationsRemaining > 0) {
            int operations = Math.min(maximumOperations, operationsRemaining);
            int requestedBatch = operations * outputPerOperation;
            Attempt batch = planStep(current, catalog, pattern, requestedBatch, finalOutput, ancestry);
            current = batch.state;
            operationsRemaining -= operations;

            if (batch.failure == Failure.NONE) {
                continue;
            }

            // As in planStep, missing resources let later batches still be planned so their demand
            // is recorded.
            if (batch.failure == Failure.MISSING_RESOURCES) {
                accumulatedFailure = Failure.MISSING_RESOURCES;
                continue;
            }

            return batch;
        }

        return accumulatedFailure == Failure.NONE
                ? Attempt.success(current)
                : Attempt.failure(accumulatedFailure, current);
    }

    /**
     * Limits operations per step so that no output total passes MAX_CRAFT_BATCH_OUTPUT_ITEMS and
     * each ingredient's total fits one stack of it. Example: an ingredient used 2 at a time with a
     * max stack of 16 limits a step to 8 operations.
     */
    private static int maximumOperationsPerStep(ArcanePatternData pattern) {
        int outputPerOperation = pattern.result().getCount();
        if (outputPerOperation <= 0) {
            // Zero makes planBatches reject the pattern as invalid.
            return 0;
        }

        int maximum = LaserCrafterTuning.MAX_CRAFT_BATCH_OUTPUT_ITEMS / outputPerOperation;
        for (ItemStack output : pattern.extraResults()) {
            maximum = Math.min(maximum, LaserCrafterTuning.MAX_CRAFT_BATCH_OUTPUT_ITEMS / output.getCount());
        }
        for (ItemStack ingredient : pattern.ingredients()) {
            if (!ingredient.isEmpty()) {
                maximum = Math.min(maximum, ingredient.getMaxStackSize() / ingredient.getCount());
            }
        }
        return maximum;
    }

    /**
     * Lower rank wins; on equal rank the earlier attempt is kept, so the report follows catalog
     * order.
     */
    private static Attempt preferredFailure(Attempt current, Attempt candidate) {
        if (current == null) {
            return candidate;
        }

        int currentRank = failureRank(current.failure);
        int candidateRank = failureRank(candidate.failure);
        return candidateRank < currentRank ? candidate : current;
    }

    private static int failureRank(Failure failure) {
        return switch (failure) {
            case NONE -> -1;
            case MISSING_RESOURCES -> 0;
            case CYCLIC_DEPENDENCY -> 1;
            case PLAN_TOO_COMPLEX -> 2;
            case INVALID_AMOUNT -> 3;
            case INVALID_PATTERN -> 4;
        };
    }

    /**
     * Example: 10 and 4 give 2 + 1 = 3. Every caller reaches this only with a positive
     * denominator, checked in planBatches or guaranteed by the byOutput filter.
     */
    private static int divideRoundUp(int numerator, int denominator) {
        return numerator / denominator + (numerator % denominator == 0 ? 0 : 1);
    }

    /**
     * Outcome of create: on success it holds the plan and that plan's requirements; on failure it
     * holds no plan but carries the requirements gathered by the reported attempt.
     */
    public static final class Result {
        private final Failure failure;
        private final ArcaneRecursiveCraftPlan plan;
        private final List<StorageRequirement> storageRequirements;

        private Result(
                Failure failure,
                ArcaneRecursiveCraftPlan plan,
                List<StorageRequirement> storageRequirements
        ) {
            this.failure = failure;
            this.plan = plan;
            this.storageRequirements = List.copyOf(storageRequirements);
        }

        private static Result success(ArcaneRecursiveCraftPlan plan) {
            return new Result(Failure.NONE, plan, plan.storageRequirements());
        }

        private static Result failure(Failure failure, List<StorageRequirement> requirements) {
            return new Result(failure, null, requirements);
        }

        public Failure failure() {
            return failure;
        }

        public Optional<ArcaneRecursiveCraftPlan> plan() {
            return Optional.ofNullable(plan);
        }

        public List<StorageRequirement> storageRequirements() {
            return storageRequirements;
        }

        public boolean successful() {
            return failure == Failure.NONE && plan != null;
        }
    }

    /**
     * One batch of a pattern in the plan: requestedItems is that batch's request, while operations
     * and producedItems come from ArcaneCraftPlan for it. finalOutput marks batches of the root
     * pattern.
     */
    public static final class Step {
        private final ArcanePatternData pattern;
        private final int requestedItems;
        private final int operations;
        private final int producedItems;
        private final boolean finalOutput;

        private Step(
                ArcanePatternData pattern,
                int requestedItems,
                int operations,
                int producedItems,
                boolean finalOutput
        ) {
            this.pattern = pattern;
            this.requestedItems = requestedItems;
            this.operations = operations;
            this.producedItems = producedItems;
            this.finalOutput = finalOutput;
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

        public boolean finalOutput() {
            return finalOutput;
        }
    }

    public static final class StorageRequirement {
        private final ItemStack prototype;
        private final int requiredItems;

        private StorageRequirement(ItemStack prototype, int requiredItems) {
            // Stored with count 1 and handed out as a copy, so callers cannot change the plan's
            // record.
            this.prototype = prototype.copyWithCount(1);
            this.requiredItems = requiredItems;
        }

        public ItemStack prototype() {
            return prototype.copy();
        }

        public int requiredItems() {
            return requiredItems;
        }
    }

    /**
     * Bookkeeping for one planning path: stored is stock still free, produced is spare output from
     * planned steps, and demand is what must come from storage, missing items included.
     * totalDemand sums demand against MAX_AUTOCRAFT_RESERVED_ITEMS.
     */
    private static final class PlanningState {
        private final List<ResourceAmount> stored;
        private final List<ResourceAmount> produced;
        private final List<ResourceAmount> demand;
        private final List<Step> steps;
        private int totalDemand;

        private PlanningState(
                List<ResourceAmount> stored,
                List<ResourceAmount> produced,
                List<ResourceAmount> demand,
                List<Step> steps,
                int totalDemand
        ) {
            this.stored = stored;
            this.produced = produced;
            this.demand = demand;
            this.steps = steps;
            this.totalDemand = totalDemand;
        }

        private static PlanningState fromStorage(List<ArcaneStorageOperations.StackEntry> entries) {
            List<ResourceAmount> stored = new ArrayList<>();
            for (ArcaneStorageOperations.StackEntry entry : entries) {
                // Null, empty and non-positive entries are dropped, and repeated item kinds are
                // merged into one amount.
                if (entry == null || entry.prototype().isEmpty() || entry.amount() <= 0L) {
                    continue;
                }
                addAmount(stored, entry.prototype(), entry.amount());
            }
            return new PlanningState(stored, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), 0);
        }

        /**
         * Amount entries are copied so branches consume independently; Step objects are shared
         * because they never change after creation.
         */
        private PlanningState copy() {
            return new PlanningState(
                    copyAmounts(stored),
                    copyAmounts(produced),
                    copyAmounts(demand),
                    new ArrayList<>(steps),
                    totalDemand
            );
        }

        private int consumeStored(ItemStack prototype, int requested) {
            int consumed = consume(stored, prototype, requested);
            // Returns the amount taken, or -1 when recording it would pass the demand cap; taking
            // nothing needs no record.
            return consumed <= 0 || addStorageDemand(prototype, consumed) ? consumed : -1;
        }

        private int consumeProduced(ItemStack prototype, int requested) {
            return consume(produced, prototype, requested);
        }

        private void addProduced(ItemStack prototype, int amount) {
            addAmount(produced, prototype, amount);
        }

        private boolean addStorageDemand(ItemStack prototype, int amount) {
            if (amount <= 0) {
                return true;
            }

            // Phrased as a subtraction so that the comparison itself cannot overflow when amount
            // is large.
            if (amount > ArcaneStorageTerminalTuning.MAX_AUTOCRAFT_RESERVED_ITEMS - totalDemand) {
                return false;
            }

            addAmount(demand, prototype, amount);
            totalDemand += amount;
            return true;
        }

        private List<StorageRequirement> storageRequirements() {
            // Yields one requirement per distinct item kind, in the order each kind was first
            // demanded.
            return demand.stream()
                    .filter(entry -> entry.amount > 0L)
                    .map(entry -> new StorageRequirement(entry.prototype, (int) entry.amount))
                    .toList();
        }

        private static int consume(List<ResourceAmount> amounts, ItemStack prototype, int requested) {
            if (requested <= 0) {
                return 0;
            }

            ResourceAmount entry = find(amounts, prototype);
            if (entry == null || entry.amount <= 0L) {
                return 0;
            }

            // requested is an int, so the minimum always fits in one.
            int consumed = (int) Math.min(entry.amount, requested);
            entry.amount -= consumed;
            return consumed;
        }

        private static void addAmount(List<ResourceAmount> amounts, ItemStack prototype, long amount) {
            if (prototype.isEmpty() || amount <= 0L) {
                return;
            }

            ResourceAmount entry = find(amounts, prototype);
            if (entry == null) {
                amounts.add(new ResourceAmount(prototype, amount));
            } else {
                // Saturates at Long.MAX_VALUE instead of wrapping when stock reports very large
                // amounts.
                entry.amount = amount > Long.MAX_VALUE - entry.amount
                        ? Long.MAX_VALUE
                        : entry.amount + amount;
            }
        }

        private static ResourceAmount find(List<ResourceAmount> amounts, ItemStack prototype) {
            for (ResourceAmount entry : amounts) {
                // Linear search keyed by item and components; the stack count is ignored.
                if (samePrototype(entry.prototype, prototype)) {
                    return entry;
                }
            }
            return null;
        }

        private static List<ResourceAmount> copyAmounts(List<ResourceAmount> source) {
            List<ResourceAmount> copy = new ArrayList<>(source.size());
            for (ResourceAmount entry : source) {
                copy.add(entry.copy());
            }
            return copy;
        }
    }

    private static final class ResourceAmount {
        private final ItemStack prototype;
        private long amount;

        private ResourceAmount(ItemStack prototype, long amount) {
            // Normalised to count 1 so that only item and components identify the entry.
            this.prototype = prototype.copyWithCount(1);
            this.amount = amount;
        }

        private ResourceAmount copy() {
            return new ResourceAmount(prototype, amount);
        }
    }

    /**
     * The state is kept on failure as well, so callers can still report the demand gathered up to
     * that point.
     */
    private record Attempt(Failure failure, PlanningState state) {
        private static Attempt success(PlanningState state) {
            return new Attempt(Failure.NONE, state);
        }

        private static Attempt failure(Failure failure, PlanningState state) {
            return new Attempt(failure, state);
        }
    }

    private static final class PatternCatalog {
        private final List<ArcanePatternData> patterns;

        private PatternCatalog(List<ArcanePatternData> source) {
            List<ArcanePatternData> unique = new ArrayList<>();
            for (ArcanePatternData pattern : source) {
                if (pattern != null && !unique.contains(pattern)) {
                    unique.add(pattern);
                }
            }

            // Sorting by recipe id, then result item id, then hashCode fixes the order in which
            // candidates are tried, which decides the chosen plan when several would work.
            unique.sort(Comparator
                    .comparing((ArcanePatternData pattern) -> pattern.recipeId().identifier().toString())
                    .thenComparing(pattern -> BuiltInRegistries.ITEM.getKey(pattern.result().getItem()).toString())
                    .thenComparingInt(ArcanePatternData::hashCode));
            this.patterns = List.copyOf(unique);
        }

        private List<ArcanePatternData> byRecipe(ResourceKey<Recipe<?>> recipeId) {
            return patterns.stream()
                    .filter(pattern -> recipeId.equals(pattern.recipeId()))
                    .toList();
        }

        private List<ArcanePatternData> byOutput(ItemStack prototype) {
            // A pattern qualifies when outputCount reports at least one of the item per operation.
            return patterns.stream()
                    .filter(pattern -> pattern.outputCount(prototype) > 0)
                    .toList();
        }
    }

    private static boolean samePrototype(ItemStack left, ItemStack right) {
        // Empty stacks never match, not even each other.
        return !left.isEmpty()
                && !right.isEmpty()
                && ItemStack.isSameItemSameComponents(left, right);
    }
}
