/*
 * Runs a powered block that pools the item containers and crafters found near it, and near the
 * relays its link crystals point to, into one network that players and coordinators can read, fill
 * and drain. Each server tick pays upkeep, re-resolves the crystal links, rediscovers storage and
 * crafter nodes from time to time, and advances queued autocraft jobs. An autocraft job holds the
 * steps of a recursive plan plus a pool of reserved items. A step goes from PENDING to RUNNING
 * when a crafter accepts its inputs, and to COMPLETE on the crafter's callback or, for processing
 * patterns, once the import handler has received every expected output. Callbacks that name a step
 * act only when that step is RUNNING on the same crafter, and a finished or failed job is marked
 * returning so its reserved items flow back into storage until it empties and is removed.
 */
package br.com.pritenix.industrialized.machine.block.entity;

import br.com.pritenix.industrialized.machine.ArcaneStorageTerminalTuning;
import br.com.pritenix.industrialized.machine.MachineRelativeFace;
import br.com.pritenix.industrialized.machine.arcane.ArcaneCraftJobSnapshot;
import br.com.pritenix.industrialized.machine.arcane.ArcaneCraftPlan;
import br.com.pritenix.industrialized.machine.arcane.ArcaneCraftRequestResult;
import br.com.pritenix.industrialized.machine.arcane.ArcaneCrafterNode;
import br.com.pritenix.industrialized.machine.arcane.ArcaneCrafterNodeIndex;
import br.com.pritenix.industrialized.machine.arcane.ArcaneEndpointIndex;
import br.com.pritenix.industrialized.machine.arcane.ArcaneEndpointType;
import br.com.pritenix.industrialized.machine.arcane.ArcaneGlobalBlockAddress;
import br.com.pritenix.industrialized.machine.arcane.ArcanePatternData;
import br.com.pritenix.industrialized.machine.arcane.ArcaneProcessProgress;
import br.com.pritenix.industrialized.machine.arcane.ArcaneRangeLinkKind;
import br.com.pritenix.industrialized.machine.arcane.ArcaneRangeLinkResolver;
import br.com.pritenix.industrialized.machine.arcane.ArcaneRangeLinkState;
import br.com.pritenix.industrialized.machine.arcane.ArcaneRangeLinkTarget;
import br.com.pritenix.industrialized.machine.arcane.ArcaneRangeRelayTuning;
import br.com.pritenix.industrialized.machine.arcane.ArcaneRecursiveCraftPlan;
import br.com.pritenix.industrialized.machine.arcane.ArcaneScopeOrdering;
import br.com.pritenix.industrialized.machine.arcane.ArcaneStorageNode;
import br.com.pritenix.industrialized.machine.arcane.ArcaneStorageNodeIndex;
import br.com.pritenix.industrialized.machine.arcane.ArcaneStorageOperations;
import br.com.pritenix.industrialized.machine.arcane.NeoForgeArcaneEndpoint;
import br.com.pritenix.industrialized.machine.block.ArcaneStorageTerminalBlock;
import br.com.pritenix.industrialized.machine.item.ArcaneLinkCrystalItem;
import br.com.pritenix.industrialized.machine.menu.ArcaneStorageTerminalMenu;
import br.com.pritenix.industrialized.machine.registry.TechnologyBlockEntities;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.TransferPreconditions;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.VanillaContainerWrapper;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

public final class ArcaneStorageTerminalBlockEntity extends BlockEntity
        implements MenuProvider, NeoForgeArcaneEndpoint, WorldlyContainer {
    /**
     * Save keys for the terminal and for its nested job, step and reserved-resource records; load
     * reads each through a defaulting getter, so data written under a different key comes back as
     * the default.
     */
    private static final String ENERGY_KEY = "Energy";
    private static final String AUTOCRAFT_JOBS_KEY = "AutocraftJobs";
    private static final String NEXT_AUTOCRAFT_JOB_ID_KEY = "NextAutocraftJobId";
    private static final String JOB_ID_KEY = "Id";
    private static final String JOB_RETURNING_KEY = "Returning";
    private static final String JOB_COMPLETED_OUTPUT_KEY = "CompletedOutput";
    private static final String JOB_STEPS_KEY = "Steps";
    private static final String JOB_RESOURCES_KEY = "Resources";
    private static final String STEP_PATTERN_KEY = "Pattern";
    private static final String STEP_REQUESTED_ITEMS_KEY = "RequestedItems";
    private static final String STEP_FINAL_OUTPUT_KEY = "FinalOutput";
    private static final String STEP_STATUS_KEY = "Status";
    private static final String STEP_CRAFTER_ADDRESS_KEY = "CrafterAddress";
    private static final String RESOURCE_ITEM_KEY = "Item";
    private static final String RESOURCE_COUNT_KEY = "Count";

    /**
     * One import handler is shared by every face, and it is also the transaction journal that
     * snapshots job receipt state, so dispatch records and process receipts roll back with the
     * transaction that made them.
     */
    private final ProcessImportHandler processImports = new ProcessImportHandler();
    /**
     * Internal buffer whose insert rate per call is capped by the tuning's input limit while
     * extraction is limited only by capacity; every change marks the block entity dirty so energy
     * is saved.
     */
    private final SimpleEnergyHandler energy = new SimpleEnergyHandler(ArcaneStorageTerminalTuning.ENERGY_CAPACITY,
            ArcaneStorageTerminalTuning.MAX_ENERGY_INPUT_PER_TICK, ArcaneStorageTerminalTuning.ENERGY_CAPACITY) {
        @Override
        protected void onEnergyChanged(int previousAmount) {
            setChanged();
        }
    };
    /**
     * Face-facing wrapper that accepts energy into the buffer but never gives any out.
     */
    private final EnergyHandler coordinatorEnergyInput = new CoordinatorEnergyInput();
    /**
     * One link crystal per slot; setItem stores at most one item per slot.
     */
    private final NonNullList<ItemStack> linkItems = NonNullList.withSize(ArcaneRangeRelayTuning.LINK_SLOTS, ItemStack.EMPTY);
    /**
     * One resolution per link slot, rebuilt every server tick; empty after load or after a link
     * inventory change until the next tick resolves the crystals again.
     */
    private List<ArcaneRangeLinkResolver.Resolution> linkResolutions = List.of();
    /**
     * Deduplicated nodes with the local scope first and then each linked scope in slot order;
     * insert, extract and job flushing all walk the nodes in this order.
     */
    private List<ArcaneStorageNode> storageNodes = List.of();
    private List<ArcaneCrafterNode> crafterNodes = List.of();
    /**
     * Queued jobs, capped at MAX_AUTOCRAFT_JOBS by both requestAutocraft and load; returning jobs
     * still count toward the cap until they have emptied.
     */
    private final List<TerminalAutocraftJob> autocraftJobs = new ArrayList<>();
    private long nextAutocraftJobId = 1L;
    /**
     * Earliest game tick at which an unforced discovery may run again; zero makes the next tick
     * rediscover.
     */
    private long nextDiscoveryTick;
    /**
     * Game tick of the last base upkeep payment. MIN_VALUE never equals a real game time, so after
     * load the first tick or autocraft charge pays the base again.
     */
    private long baseEnergyPaidTick = Long.MIN_VALUE;
    /**
     * True only when the latest upkeep check paid. It gates storage insert and extract, process
     * imports, job ticking and new requests, and drives the block's ACTIVE property.
     */
    private boolean operational;

    public ArcaneStorageTerminalBlockEntity(BlockPos pos, BlockState state) {
        super(TechnologyBlockEntities.ARCANE_STORAGE_TERMINAL.get(), pos, state);
    }

    /**
     * Order matters: relays are paid only if the base upkeep was paid, a change in link state
     * forces node rediscovery in the same tick, and jobs tick only after operational reflects this
     * tick's payment.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  ArcaneStorageTerminalBlockEntity terminal) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        ArcaneEndpointIndex.register(serverLevel, terminal);
        long gameTime = serverLevel.getGameTime();
        // Base upkeep is charged at most once per game tick.
        boolean paid = terminal.baseEnergyPaidTick == gameTime;
        if (!paid) {
            // extractInternal is all-or-nothing, so a partial balance never pays; if
            // tryConsumeAutocraftingEnergy already charged this tick, baseEnergyPaidTick matches
            // and nothing more is taken.
            paid = terminal.storedEnergy() >= ArcaneStorageTerminalTuning.ENERGY_PER_TICK
                    && terminal.extractInternal(ArcaneStorageTerminalTuning.ENERGY_PER_TICK) == ArcaneStorageTerminalTuning.ENERGY_PER_TICK;
            if (paid) terminal.baseEnergyPaidTick = gameTime;
        }
        boolean linksChanged = terminal.refreshLinkStates(serverLevel, paid);
        terminal.refreshStorageNodes(serverLevel, linksChanged);
        terminal.setOperational(serverLevel, paid);
        terminal.tickAutocraftJobs(serverLevel);
    }

    /**
     * Off the server no dimension is known, so the address is built from the position alone in the
     * legacy form.
     */
    public ArcaneGlobalBlockAddress terminalAddress() {
        return level instanceof ServerLevel serverLevel
                ? ArcaneGlobalBlockAddress.of(serverLevel, worldPosition)
                : ArcaneGlobalBlockAddress.legacy(worldPosition);
    }

    /**
     * Forced rediscovery, used before previews, requests and menu opening so they see the current
     * set of nodes.
     */
    public void refreshStorageNodes() {
        if (level instanceof ServerLevel serverLevel) refreshStorageNodes(serverLevel, true);
    }

    /**
     * Each crystal is inspected, and its relay is paid for this tick only when the base upkeep was
     * paid and the relay is loaded. The method returns whether any slot's state or target changed,
     * which also triggers a client sync.
     */
    private boolean refreshLinkStates(ServerLevel serverLevel, boolean basePaid) {
        List<ArcaneRangeLinkResolver.Resolution> updated = new ArrayList<>(ArcaneRangeRelayTuning.LINK_SLOTS);
        for (int slot = 0; slot < ArcaneRangeRelayTuning.LINK_SLOTS; slot++) {
            ArcaneRangeLinkResolver.Resolution resolution = ArcaneRangeLinkResolver.inspect(
                    serverLevel, linkItems.get(slot));
            if (basePaid && resolution.loaded()) {
                resolution = resolution.pay(serverLevel.getGameTime());
            }
            updated.add(resolution);
        }
        // Only state and target are compared, so a change in relay energy alone neither syncs the
        // block nor forces rediscovery.
        boolean changed = !sameLinkStates(linkResolutions, updated);
        linkResolutions = List.copyOf(updated);
        if (changed) changedAndSync();
        return changed;
    }

    private static boolean sameLinkStates(
            List<ArcaneRangeLinkResolver.Resolution> left,
            List<ArcaneRangeLinkResolver.Resolution> right) {
        if (left.size() != right.size()) return false;
        for (int index = 0; index < left.size(); index++) {
            ArcaneRangeLinkResolver.Resolution a = left.get(index);
            ArcaneRangeLinkResolver.Resolution b = right.get(index);
            if (a.state() != b.state() || !Objects.equals(a.target(), b.target())) return false;
        }
        return true;
    }

    /**
     * Unless forced, runs at most once per DISCOVERY_REFRESH_TICKS. It builds the local scope
     * around the terminal, then one scope per link slot around each linked relay, and flattens
     * them into the node lists.
     */
    private void refreshStorageNodes(ServerLevel serverLevel, boolean force) {
        long time = serverLevel.getGameTime();
        if (!force && time < nextDiscoveryTick) return;
        List<List<ScopedStorageNode>> storageScopes = new ArrayList<>();
        List<List<ScopedCrafterNode>> crafterScopes = new ArrayList<>();
        Identifier localDimension = serverLevel.dimension().identifier();
        // The local scope always comes first, so nodes around the terminal are used before any
        // node reached through a link.
        storageScopes.add(storageScope(ArcaneStorageNodeIndex.discover(serverLevel, worldPosition, ArcaneStorageTerminalTuning.DISCOVERY_RANGE),
                localDimension, worldPosition));
        crafterScopes.add(crafterScope(ArcaneCrafterNodeIndex.discover(serverLevel, worldPosition, ArcaneStorageTerminalTuning.DISCOVERY_RANGE),
                localDimension, worldPosition));
        for (ArcaneRangeLinkResolver.Resolution resolution : linkResolutions) {
            // A link that grants no access still contributes an empty scope, which keeps one scope
            // per link slot after the local one.
            if (!resolution.state().grantsAccess()) {
                storageScopes.add(List.of());
                crafterScopes.add(List.of());
                continue;
            }
            Identifier dimension = resolution.target().address().dimension();
            BlockPos center = resolution.target().address().position();
            storageScopes.add(storageScope(resolution.storageNodes(), dimension, center));
            crafterScopes.add(crafterScope(resolution.crafterNodes(), dimension, center));
        }
        // A node reached through more than one scope is kept once, compared by its
        // dimension-qualified address.
        storageNodes = ArcaneScopeOrdering.deduplicate(storageScopes, ScopedStorageNode::address).stream()
                .map(ScopedStorageNode::node).toList();
        crafterNodes = ArcaneScopeOrdering.deduplicate(crafterScopes, ScopedCrafterNode::address).stream()
                .map(ScopedCrafterNode::node).toList();
        nextDiscoveryTick = time + ArcaneStorageTerminalTuning.DISCOVERY_REFRESH_TICKS;
    }

    /**
     * Qualifies each node position with the scope's dimension, so equal positions in two
     * dimensions stay distinct, then orders the scope around its center.
     */
    private static List<ScopedStorageNode> storageScope(
            List<ArcaneStorageNode> nodes, Identifier dimension, BlockPos center) {
        List<ScopedStorageNode> scoped = nodes.stream()
                .map(node -> new ScopedStorageNode(
                        new ArcaneGlobalBlockAddress(dimension, node.arcaneStoragePosition()), node))
                .toList();
        return ArcaneScopeOrdering.orderedScope(scoped, ScopedStorageNode::address, center);
    }

    private static List<ScopedCrafterNode> crafterScope(
            List<ArcaneCrafterNode> nodes, Identifier dimension, BlockPos center) {
        List<ScopedCrafterNode> scoped = nodes.stream()
                .map(node -> new ScopedCrafterNode(
                        new ArcaneGlobalBlockAddress(dimension, node.arcaneCrafterPosition()), node))
                .toList();
        return ArcaneScopeOrdering.orderedScope(scoped, ScopedCrafterNode::address, center);
    }

    /**
     * Aggregates what the storage nodes report without checking operational; mutating operations
     * are gated separately.
     */
    public List<ArcaneStorageOperations.StackEntry> storageEntries() {
        return ArcaneStorageOperations.aggregate(storageNodes);
    }

    /**
     * Returns how many items went in, which is 0 while unpowered or for an empty stack or a
     * non-positive amount.
     */
    public int insertIntoStorage(ItemStack stack, int amount) {
        if (!operational || stack.isEmpty() || amount <= 0) return 0;
        return ArcaneStorageOperations.insert(storageNodes, stack, amount);
    }

    /**
     * Routes through the process import handler, so matching items first satisfy running
     * processing steps and the rest go to storage. The offer is clamped to the stack size, so
     * amount 64 with a stack of 10 offers 10, and the root transaction commits only when something
     * was taken.
     */
    public int importIntoStorage(ItemStack stack, int amount) {
        if (stack.isEmpty() || amount <= 0) return 0;
        try (var transaction = Transaction.openRoot()) {
            int inserted = processImports.insert(0, ItemResource.of(stack),
                    Math.min(amount, stack.getCount()), transaction);
            if (inserted > 0) transaction.commit();
            return inserted;
        }
    }

    public ResourceHandler<ItemResource> importedItems() {
        return processImports;
    }

    /**
     * Called by a crafter within its own transaction when it sends one processing operation. It
     * succeeds only for a RUNNING processing step on that crafter whose dispatched operations are
     * still below its total.
     */
    boolean recordProcessDispatch(long jobId, int stepIndex,
                                  ArcaneGlobalBlockAddress crafterAddress,
                                  TransactionContext transaction) {
        TerminalAutocraftJob job = findJob(jobId);
        if (job == null || job.returning
                || !job.matchesRunningStep(stepIndex, crafterAddress)) return false;
        JobStep step = job.steps.get(stepIndex);
        if (!step.pattern.isProcessing() || step.dispatchedOperations() >= step.operations) {
            return false;
        }
        // The job state is snapshotted before the change so that aborting the caller's transaction
        // also undoes the dispatch record.
        processImports.updateSnapshots(transaction);
        List<ItemStack> outputs = step.pattern.results();
        List<ArcaneProcessProgress> progress = new ArrayList<>();
        // Each output's dispatched count grows by one operation's yield; a pattern producing 2 of
        // A and 1 of B adds 2 and 1 respectively.
        for (int index = 0; index < outputs.size(); index++) {
            progress.add(step.processProgress.get(index)
                    .dispatch(outputs.get(index).getCount()));
        }
        step.processProgress = List.copyOf(progress);
        return true;
    }

    /**
     * Fills loaded storage nodes in discovery order within the caller's transaction and returns
     * how much fit; nodes that are not loaded are skipped.
     */
    private int insertStored(ItemResource resource, int amount, TransactionContext transaction) {
        int remaining = amount;
        for (ArcaneStorageNode node : storageNodes) {
            if (remaining <= 0) break;
            if (!node.isArcaneStorageLoaded()) continue;
            remaining -= VanillaContainerWrapper.of(node.arcaneStorageInventory())
                    .insert(resource, remaining, transaction);
        }
        return amount - remaining;
    }

    public ItemStack extractFromStorage(ItemStack prototype, int amount) {
        if (!operational || prototype.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        return ArcaneStorageOperations.extract(storageNodes, prototype, amount);
    }

    public boolean isOperational() {
        return operational;
    }

    public int storedEnergy() {
        return energy.getAmountAsInt();
    }

    /**
     * Counts only loaded nodes, so containers in unloaded chunks are not reported as connected.
     */
    public int connectedContainerCount() {
        int loaded = 0;
        for (ArcaneStorageNode node : storageNodes) if (node.isArcaneStorageLoaded()) loaded++;
        return loaded;
    }

    public int connectedCrafterCount() {
        int loaded = 0;
        for (ArcaneCrafterNode node : crafterNodes) if (node.isArcaneCrafterLoaded()) loaded++;
        return loaded;
    }

    /**
     * Slots outside the resolved list, including every slot before the first tick, read as EMPTY.
     */
    public ArcaneRangeLinkState linkState(int slot) {
        return slot >= 0 && slot < linkResolutions.size()
                ? linkResolutions.get(slot).state() : ArcaneRangeLinkState.EMPTY;
    }

    /**
     * Reports the linked relay's stored energy, or 0 when the slot is out of range or the relay is
     * not loaded.
     */
    public int linkEnergy(int slot) {
        if (slot < 0 || slot >= linkResolutions.size()) return 0;
        ArcaneRangeLinkResolver.Resolution resolution = linkResolutions.get(slot);
        return resolution.loaded() ? resolution.relay().storedEnergy() : 0;
    }

    @Nullable
    public ArcaneRangeLinkTarget linkTarget(int slot) {
        return slot >= 0 && slot < linkResolutions.size()
                ? linkResolutions.get(slot).target() : null;
    }

    /**
     * Legacy crafter addresses are migrated to the terminal's dimension before comparing, so a
     * crafter stored without a dimension still matches a dimension-qualified request.
     */
    public boolean canUseCrafter(ArcaneGlobalBlockAddress address) {
        if (address == null) return false;
        for (ArcaneCrafterNode node : crafterNodes) {
            ArcaneGlobalBlockAddress candidate = node.arcaneCrafterAddress();
            if (candidate.needsDimensionMigration() && level instanceof ServerLevel serverLevel) {
                candidate = candidate.migrateTo(serverLevel.dimension().identifier());
            }
            if (candidate.equals(address)) return true;
        }
        return false;
    }

    /**
     * Keeps the first pattern seen per recipe id and sorts by the identifier text, so two crafters
     * advertising different patterns for the same recipe show one entry.
     */
    public List<ArcanePatternData> craftablePatterns() {
        Map<ResourceKey<Recipe<?>>, ArcanePatternData> unique = new LinkedHashMap<>();
        for (ArcanePatternData pattern : advertisedCraftablePatterns()) {
            unique.putIfAbsent(pattern.recipeId(), pattern);
        }
        return unique.values().stream()
                .sorted((left, right) -> left.recipeId().identifier().toString()
                        .compareTo(right.recipeId().identifier().toString()))
                .toList();
    }

    /**
     * Collects patterns from loaded crafters only, dropping nulls and equal duplicates while
     * keeping discovery order.
     */
    private List<ArcanePatternData> advertisedCraftablePatterns() {
        List<ArcanePatternData> patterns = new ArrayList<>();
        for (ArcaneCrafterNode node : crafterNodes) {
            if (!node.isArcaneCrafterLoaded()) continue;
            for (ArcanePatternData pattern : node.advertisedArcanePatterns()) {
                if (pattern != null && !patterns.contains(pattern)) patterns.add(pattern);
            }
        }
        return List.copyOf(patterns);
    }

    /**
     * Plans against every advertised pattern and the aggregated storage contents without reserving
     * anything.
     */
    public ArcaneRecursiveCraftPlan.Result previewAutocraft(
            ResourceKey<Recipe<?>> recipeId, int requestedOutputItems) {
        refreshStorageNodes();
        return ArcaneRecursiveCraftPlan.create(recipeId, requestedOutputItems,
                advertisedCraftablePatterns(), storageEntries());
    }

    public boolean canQueueAutocraft() {
        return autocraftJobs.size() < ArcaneStorageTerminalTuning.MAX_AUTOCRAFT_JOBS;
    }

    /**
     * With availableOnly, crafters that cannot accept the recipe right now are skipped; the result
     * keeps only patterns whose recipe id matches.
     */
    public List<ArcanePatternData> autocraftPatternCandidates(
            ResourceKey<Recipe<?>> recipeId, boolean availableOnly) {
        if (recipeId == null) return List.of();
        List<ArcanePatternData> candidates = new ArrayList<>();
        for (ArcaneCrafterNode node : crafterNodes) {
            if (!node.isArcaneCrafterLoaded()) continue;
            if (availableOnly && !node.canAcceptArcaneCraft(recipeId)) continue;
            for (ArcanePatternData pattern : node.advertisedArcanePatterns()) {
                if (!recipeId.equals(pattern.recipeId())) continue;
                if (!candidates.contains(pattern)) candidates.add(pattern);
            }
        }
        return List.copyOf(candidates);
    }

    /**
     * Terminal jobs are listed first. Crafters currently running one of their steps are then
     * excluded from the raw crafter listing, so a managed craft is not reported twice.
     */
    public List<ArcaneCraftJobSnapshot> activeCrafts() {
        List<ArcaneCraftJobSnapshot> active = new ArrayList<>();
        ArcaneGlobalBlockAddress address = terminalAddress();
        Set<ArcaneGlobalBlockAddress> managedCrafters = new HashSet<>();
        for (TerminalAutocraftJob job : autocraftJobs) {
            for (JobStep step : job.steps) {
                if (step.status == JobStepStatus.RUNNING && step.crafterAddress != null) {
                    managedCrafters.add(step.crafterAddress);
                }
            }
            active.add(snapshot(job, address));
        }
        for (ArcaneCrafterNode node : crafterNodes) {
            if (!node.isArcaneCrafterLoaded()
                    || managedCrafters.contains(normalizedAddress(node))) continue;
            node.activeArcaneCraft(address).ifPresent(active::add);
        }
        return List.copyOf(active);
    }

    /**
     * Takes the first RUNNING step, but prefers the first one whose crafter is loaded and reports
     * an active craft, since only that crafter supplies tick progress and state.
     */
    private ArcaneCraftJobSnapshot snapshot(TerminalAutocraftJob job, ArcaneGlobalBlockAddress address) {
        JobStep running = null;
        ArcaneCraftJobSnapshot worker = null;
        for (JobStep step : job.steps) {
            if (step.status != JobStepStatus.RUNNING) continue;
            if (running == null) running = step;
            ArcaneCrafterNode node = findCrafter(step.crafterAddress);
            if (node == null) continue;
            ArcaneCraftJobSnapshot candidate = node.activeArcaneCraft(address).orElse(null);
            if (candidate != null) {
                running = step;
                worker = candidate;
                break;
            }
        }
        // Precedence: returning, then a running processing step (WAITING_PROCESS while any output
        // is dispatched but not yet received), then the worker's own state, then PAUSED for a
        // running step without a live worker. With nothing running, WAITING_MACHINE if a pending
        // processing step already has its inputs, else WAITING_DEPENDENCIES.
        ArcaneCraftJobSnapshot.State state;
        if (job.returning) state = ArcaneCraftJobSnapshot.State.RETURNING_ITEMS;
        else if (running != null && running.pattern.isProcessing()) {
            state = running.processProgress.stream().anyMatch(
                    progress -> progress.dispatched() > progress.received())
                    ? ArcaneCraftJobSnapshot.State.WAITING_PROCESS
                    : ArcaneCraftJobSnapshot.State.WAITING_MACHINE;
        } else if (worker != null) state = worker.state();
        else if (running != null) state = ArcaneCraftJobSnapshot.State.PAUSED;
        else state = job.steps.stream().anyMatch(step -> step.status == JobStepStatus.PENDING
                && step.pattern.isProcessing() && job.hasInputs(step))
                ? ArcaneCraftJobSnapshot.State.WAITING_MACHINE
                : ArcaneCraftJobSnapshot.State.WAITING_DEPENDENCIES;
        // The location is the running step's crafter or the terminal itself. Processing steps
        // report received over expected items summed across outputs, crafting steps the worker's
        // ticks, and with no worker the progress is 0 over 1.
        return new ArcaneCraftJobSnapshot(running == null || running.crafterAddress == null
                        ? address : running.crafterAddress,
                job.rootStep().pattern.recipeId(), job.rootStep().pattern.result(),
                job.completedOutputItems, job.totalOutputItems(),
                running != null && running.pattern.isProcessing()
                        ? running.processProgress.stream()
                                .mapToInt(ArcaneProcessProgress::received).sum()
                        : worker == null ? 0 : worker.progressTicks(),
                running != null && running.pattern.isProcessing()
                        ? running.processProgress.stream()
                                .mapToInt(ArcaneProcessProgress::expected).sum()
                        : worker == null ? 1 : worker.totalTicks(),
                state);
    }

    /**
     * Requires power, forces rediscovery, checks the job cap, plans, then pulls every storage
     * requirement out of storage into the job's reserve before queueing it.
     */
    public ArcaneCraftRequestResult requestAutocraft(
            ResourceKey<Recipe<?>> recipeId, int requestedOutputItems) {
        if (!operational || recipeId == null) return ArcaneCraftRequestResult.UNAVAILABLE;
        refreshStorageNodes();
        if (!canQueueAutocraft()) return ArcaneCraftRequestResult.BUSY;
        ArcaneRecursiveCraftPlan.Result planned = previewAutocraft(recipeId, requestedOutputItems);
        if (!planned.successful()) return requestFailure(planned.failure());
        ArcaneRecursiveCraftPlan plan = planned.plan().orElseThrow();
        TerminalAutocraftJob job = new TerminalAutocraftJob(allocateAutocraftJobId(), plan);
        for (ArcaneRecursiveCraftPlan.StorageRequirement requirement
                : plan.storageRequirements()) {
            ItemStack extracted = extractFromStorage(requirement.prototype(),
                    requirement.requiredItems());
            if (!extracted.isEmpty()) job.addResource(extracted);
            // On a shortfall, whatever was already pulled stays in the new job, which is queued as
            // returning so the next ticks flush it back to storage; the request still reports
            // UNAVAILABLE.
            if (extracted.getCount() != requirement.requiredItems()) {
                job.returning = true;
                autocraftJobs.add(job);
                changedAndSync();
                return ArcaneCraftRequestResult.UNAVAILABLE;
            }
        }
        autocraftJobs.add(job);
        changedAndSync();
        // Ticks once right away so a job whose inputs are all ready can start on a crafter in the
        // same tick.
        if (level instanceof ServerLevel serverLevel) tickAutocraftJobs(serverLevel);
        return ArcaneCraftRequestResult.ACCEPTED;
    }

    /**
     * Maps planner failures onto request results; NONE carries no reason and becomes UNAVAILABLE.
     */
    private static ArcaneCraftRequestResult requestFailure(
            ArcaneRecursiveCraftPlan.Failure failure) {
        return switch (failure) {
            case INVALID_AMOUNT -> ArcaneCraftRequestResult.INVALID_AMOUNT;
            case INVALID_PATTERN -> ArcaneCraftRequestResult.INVALID_PATTERN;
            case MISSING_RESOURCES -> ArcaneCraftRequestResult.NO_INGREDIENTS;
            case CYCLIC_DEPENDENCY -> ArcaneCraftRequestResult.CYCLIC_DEPENDENCY;
            case PLAN_TOO_COMPLEX -> ArcaneCraftRequestResult.PLAN_TOO_COMPLEX;
            case NONE -> ArcaneCraftRequestResult.UNAVAILABLE;
        };
    }

    /**
     * Runs only while powered. It first flushes returning jobs and removes those left empty, then
     * tries to start every pending step whose inputs are reserved, offering it to crafters in
     * discovery order.
     */
    private void tickAutocraftJobs(ServerLevel serverLevel) {
        if (autocraftJobs.isEmpty() || !operational) return;
        boolean changed = false;
        // Walks backwards so that removing a finished job does not shift the jobs still to be
        // visited.
        for (int index = autocraftJobs.size() - 1; index >= 0; index--) {
            TerminalAutocraftJob job = autocraftJobs.get(index);
            if (!job.returning) continue;
            changed |= flushJobResources(job);
            if (job.resources.isEmpty()) {
                autocraftJobs.remove(index);
                changed = true;
            }
        }
        ArcaneGlobalBlockAddress address = terminalAddress();
        for (TerminalAutocraftJob job : autocraftJobs) {
            if (job.returning) continue;
            for (int stepIndex = 0; stepIndex < job.steps.size(); stepIndex++) {
                JobStep step = job.steps.get(stepIndex);
                // Steps are checked in plan order within one pass, so an earlier step that starts
                // here consumes reserved items before later steps check theirs.
                if (step.status != JobStepStatus.PENDING || !job.hasInputs(step)) continue;
                for (ArcaneCrafterNode node : crafterNodes) {
                    if (!node.isArcaneCrafterLoaded()
                            || !node.canAcceptArcaneCraft(step.pattern.recipeId())) continue;
                    // Inputs are removed from the reserve before the request, so a crafter that
                    // accepts owns them; an empty grid means the reserve no longer covers the
                    // step, and trying other crafters would not help.
                    List<ItemStack> reservedGrid = job.takeInputs(step);
                    if (reservedGrid.isEmpty()) break;
                    ArcaneCraftRequestResult result = node.requestPreparedArcaneCraft(
                            address, job.id, stepIndex, step.pattern,
                            step.requestedItems, reservedGrid);
                    if (result == ArcaneCraftRequestResult.ACCEPTED) {
                        step.status = JobStepStatus.RUNNING;
                        step.crafterAddress = normalizedAddress(node);
                        changed = true;
                        break;
                    }
                    // A refused request puts the grid back into the reserve before the next
                    // crafter is tried.
                    job.restoreInputs(reservedGrid);
                }
            }
        }
        if (changed) changedAndSync();
    }

    /**
     * Pushes each reserved resource back into storage in chunks no larger than its max stack size;
     * 150 items with a max stack of 64 are offered as 64, 64 and 22. The loop stops at the first
     * chunk that storage refuses, and any remainder waits for a later tick.
     */
    private boolean flushJobResources(TerminalAutocraftJob job) {
        boolean changed = false;
        for (int index = job.resources.size() - 1; index >= 0; index--) {
            ReservedResource resource = job.resources.get(index);
            while (resource.amount > 0) {
                int offered = (int) Math.min(resource.amount, resource.prototype.getMaxStackSize());
                ItemStack stack = resource.prototype.copyWithCount(offered);
                int inserted = insertIntoStorage(stack, offered);
                if (inserted <= 0) break;
                resource.amount -= inserted;
                changed = true;
            }
            if (resource.amount <= 0) job.resources.remove(index);
        }
        return changed;
    }

    /**
     * Lets a crafter ask whether its prepared step is still wanted; a returning or unknown job
     * answers false.
     */
    public boolean isPreparedAutocraftStepActive(
            long jobId, int stepIndex, ArcaneGlobalBlockAddress crafterAddress) {
        TerminalAutocraftJob job = findJob(jobId);
        return job != null && !job.returning
                && job.matchesRunningStep(stepIndex, crafterAddress);
    }

    /**
     * Routes a crafter's output. Unknown jobs or steps go straight to storage, a returning job and
     * non-final steps keep the items in the reserve, and a final step's output goes to storage and
     * counts toward completion. The return value is how many items were taken.
     */
    public int acceptPreparedAutocraftOutput(
            long jobId, int stepIndex, ArcaneGlobalBlockAddress crafterAddress, ItemStack stack) {
        if (stack.isEmpty()) return 0;
        TerminalAutocraftJob job = findJob(jobId);
        if (job == null || !job.matchesRunningStep(stepIndex, crafterAddress)) {
            return insertIntoStorage(stack, stack.getCount());
        }
        JobStep step = job.steps.get(stepIndex);
        if (job.returning) {
            job.addResource(stack);
            changedAndSync();
            return stack.getCount();
        }
        if (!step.finalOutput) {
            // Intermediate outputs stay reserved for the job instead of going to shared storage.
            job.addResource(stack);
            changedAndSync();
            return stack.getCount();
        }
        int inserted = insertIntoStorage(stack, stack.getCount());
        if (inserted > 0) {
            // The completed count is clamped to the job total; with a total of 64, 60 already done
            // and 10 inserted, it becomes 64.
            job.completedOutputItems = (int) Math.min(job.totalOutputItems(),
                    (long) job.completedOutputItems + inserted);
            changedAndSync();
        }
        return inserted;
    }

    /**
     * Inputs a crafter hands back rejoin the job's reserve so they can be offered to another
     * crafter or flushed out when the job returns.
     */
    public int returnPreparedAutocraftInput(
            long jobId, int stepIndex, ArcaneGlobalBlockAddress crafterAddress, ItemStack stack) {
        if (stack.isEmpty()) return 0;
        TerminalAutocraftJob job = findJob(jobId);
        if (job == null || !job.matchesRunningStep(stepIndex, crafterAddress)) {
            return insertIntoStorage(stack, stack.getCount());
        }
        job.addResource(stack);
        changedAndSync();
        return stack.getCount();
    }

    /**
     * Processing steps are not completed by this callback; they complete only in the import
     * handler once every expected output has arrived.
     */
    public void completePreparedAutocraftStep(
            long jobId, int stepIndex, ArcaneGlobalBlockAddress crafterAddress) {
        TerminalAutocraftJob job = findJob(jobId);
        if (job == null || job.returning
                || !job.matchesRunningStep(stepIndex, crafterAddress)) return;
        JobStep step = job.steps.get(stepIndex);
        if (step.pattern.isProcessing()) return;
        step.status = JobStepStatus.COMPLETE;
        step.crafterAddress = null;
        // Completing the last step turns the job into returning, so its leftover reserve flows
        // back to storage.
        if (job.allStepsComplete()) job.returning = true;
        changedAndSync();
    }

    /**
     * Detaches the crafter from the step. A retry puts the step back to PENDING only when the job
     * is not returning and no process operation was dispatched; otherwise the whole job is
     * abandoned into returning.
     */
    public void releasePreparedAutocraftStep(
            long jobId, int stepIndex, ArcaneGlobalBlockAddress crafterAddress, boolean retry) {
        TerminalAutocraftJob job = findJob(jobId);
        if (job == null || !job.matchesRunningStep(stepIndex, crafterAddress)) return;
        JobStep step = job.steps.get(stepIndex);
        step.crafterAddress = null;
        // Crafting patterns never get a dispatch recorded here, so for them a retry always
        // re-queues the step unless the job is already returning.
        if (retry && !job.returning && step.dispatchedOperations() == 0) {
            step.status = JobStepStatus.PENDING;
        } else {
            job.returning = true;
        }
        changedAndSync();
    }

    /**
     * Cancels by id alone without checking any crafter; reserved items flow back to storage on
     * later ticks.
     */
    public void cancelPreparedAutocraftJob(long jobId) {
        TerminalAutocraftJob job = findJob(jobId);
        if (job == null || job.returning) return;
        job.returning = true;
        changedAndSync();
    }

    /**
     * Tells every known crafter, loaded or not, to cancel its prepared craft for each job, drops
     * every reserved item at the block center, and clears all jobs.
     */
    public void dropAutocraftReservations(ServerLevel serverLevel) {
        ArcaneGlobalBlockAddress address = terminalAddress();
        for (TerminalAutocraftJob job : autocraftJobs) {
            for (ArcaneCrafterNode node : crafterNodes) {
                node.cancelPreparedArcaneCraft(address, job.id);
            }
            for (ReservedResource resource : job.resources) {
                long remaining = resource.amount;
                while (remaining > 0) {
                    int count = (int) Math.min(remaining,
                            resource.prototype.getMaxStackSize());
                    // Items are spawned in stacks no larger than the item's max stack size; 100
                    // items with a max of 64 drop as 64 and 36.
                    Containers.dropItemStack(serverLevel,
                            worldPosition.getX() + .5, worldPosition.getY() + .5,
                            worldPosition.getZ() + .5, resource.prototype.copyWithCount(count));
                    remaining -= count;
                }
            }
        }
        autocraftJobs.clear();
        setChanged();
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Items reserved for running autocraft jobs are dropped first, then the link crystals.
        if (level instanceof ServerLevel serverLevel) {
            dropAutocraftReservations(serverLevel);
        }
        super.preRemoveSideEffects(pos, state);
    }

    /**
     * Ids start at 1 and skip any in use, wrapping from Long.MAX_VALUE to 1 so 0 is never issued.
     * With next at 5 and job 5 still queued, 6 is issued and next becomes 7.
     */
    private long allocateAutocraftJobId() {
        long candidate = Math.max(1L, nextAutocraftJobId);
        while (findJob(candidate) != null) {
            candidate = candidate == Long.MAX_VALUE ? 1L : candidate + 1L;
        }
        nextAutocraftJobId = candidate == Long.MAX_VALUE ? 1L : candidate + 1L;
        return candidate;
    }

    @Nullable
    private TerminalAutocraftJob findJob(long jobId) {
        for (TerminalAutocraftJob job : autocraftJobs) if (job.id == jobId) return job;
        return null;
    }

    /**
     * Only a loaded crafter whose normalized address equals the given one is returned.
     */
    @Nullable
    private ArcaneCrafterNode findCrafter(@Nullable ArcaneGlobalBlockAddress address) {
        if (address == null) return null;
        for (ArcaneCrafterNode node : crafterNodes) {
            if (node.isArcaneCrafterLoaded() && address.equals(normalizedAddress(node))) {
                return node;
            }
        }
        return null;
    }

    /**
     * Migrates legacy addresses to the terminal's dimension so step addresses and comparisons all
     * use one form.
     */
    private ArcaneGlobalBlockAddress normalizedAddress(ArcaneCrafterNode node) {
        ArcaneGlobalBlockAddress address = node.arcaneCrafterAddress();
        return address.needsDimensionMigration() && level instanceof ServerLevel serverLevel
                ? address.migrateTo(serverLevel.dimension().identifier()) : address;
    }

    /**
     * Charges extraEnergy for a crafting action, adding the base upkeep if it is not yet paid this
     * tick. With upkeep U unpaid and extra 50, U + 50 is taken in one all-or-nothing extraction,
     * and the tick is then marked paid so serverTick charges nothing more.
     */
    public boolean tryConsumeAutocraftingEnergy(int extraEnergy) {
        if (extraEnergy <= 0 || !(level instanceof ServerLevel serverLevel)) return false;
        long gameTime = serverLevel.getGameTime();
        int base = baseEnergyPaidTick == gameTime ? 0 : ArcaneStorageTerminalTuning.ENERGY_PER_TICK;
        long requested = (long) base + extraEnergy;
        // The sum is computed in long, so an extra near Integer.MAX_VALUE is refused instead of
        // wrapping into a small or negative request.
        if (requested > Integer.MAX_VALUE || storedEnergy() < requested
                || extractInternal((int) requested) != requested) return false;
        baseEnergyPaidTick = gameTime;
        setOperational(serverLevel, true);
        return true;
    }

    /**
     * Extracts inside its own root transaction and commits only when the full amount came out, so
     * a short buffer leaves the energy untouched and returns 0.
     */
    private int extractInternal(int amount) {
        if (amount <= 0) return 0;
        try (var transaction = Transaction.openRoot()) {
            int extracted = energy.extract(amount, transaction);
            if (extracted != amount) return 0;
            transaction.commit();
            return extracted;
        }
    }

    /**
     * The ACTIVE property is written only when it differs, which avoids a block update every tick.
     */
    private void setOperational(ServerLevel level, boolean value) {
        operational = value;
        BlockState state = getBlockState();
        if (state.hasProperty(ArcaneStorageTerminalBlock.ACTIVE)
                && state.getValue(ArcaneStorageTerminalBlock.ACTIVE) != value) {
            level.setBlock(worldPosition,
                    state.setValue(ArcaneStorageTerminalBlock.ACTIVE, value), Block.UPDATE_ALL);
        }
    }

    /**
     * A state without FACING falls back to NORTH for face translation.
     */
    private Direction front() {
        BlockState state = getBlockState();
        return state.hasProperty(ArcaneStorageTerminalBlock.FACING)
                ? state.getValue(ArcaneStorageTerminalBlock.FACING) : Direction.NORTH;
    }

    /**
     * Loads crystals, jobs, the id counter and energy. Duplicate job ids, invalid jobs and jobs
     * past the cap are dropped in save order, and energy is clamped to the range 0 to capacity.
     */
    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        ContainerHelper.loadAllItems(input, linkItems);
        autocraftJobs.clear();
        Set<Long> loadedJobIds = new HashSet<>();
        for (ValueInput savedJob : input.childrenListOrEmpty(AUTOCRAFT_JOBS_KEY)) {
            TerminalAutocraftJob job = TerminalAutocraftJob.load(savedJob);
            if (job == null || !loadedJobIds.add(job.id)
                    || autocraftJobs.size() >= ArcaneStorageTerminalTuning.MAX_AUTOCRAFT_JOBS) continue;
            autocraftJobs.add(job);
        }
        nextAutocraftJobId = Math.max(1L, input.getLongOr(NEXT_AUTOCRAFT_JOB_ID_KEY, 1L));
        energy.set(Math.max(0, Math.min(ArcaneStorageTerminalTuning.ENERGY_CAPACITY,
                input.getIntOr(ENERGY_KEY, 0))));
        // Runtime state is not persisted: the block stays unpowered until the next tick pays, and
        // links and nodes are rebuilt on that tick.
        operational = false;
        baseEnergyPaidTick = Long.MIN_VALUE;
        linkResolutions = List.of();
        nextDiscoveryTick = 0L;
    }

    /**
     * Only crystals, energy, the id counter and jobs are written; node lists and link resolutions
     * are rebuilt after load.
     */
    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, linkItems);
        output.putInt(ENERGY_KEY, storedEnergy());
        output.putLong(NEXT_AUTOCRAFT_JOB_ID_KEY, nextAutocraftJobId);
        ValueOutput.ValueOutputList savedJobs = output.childrenList(AUTOCRAFT_JOBS_KEY);
        for (TerminalAutocraftJob job : autocraftJobs) job.save(savedJobs.addChild());
    }

    /**
     * The container view covers only the link crystal slots; network storage is reached through
     * the other methods.
     */
    @Override
    public int getContainerSize() {
        return linkItems.size();
    }

    @Override
    public boolean isEmpty() {
        return linkItems.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < linkItems.size() ? linkItems.get(slot) : ItemStack.EMPTY;
    }

    /**
     * split takes from the stack held in the slot itself, and any removal re-resolves the links.
     */
    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (slot < 0 || slot >= linkItems.size() || amount <= 0) return ItemStack.EMPTY;
        ItemStack removed = linkItems.get(slot).split(amount);
        if (!removed.isEmpty()) linkInventoryChanged();
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot < 0 || slot >= linkItems.size()) return ItemStack.EMPTY;
        ItemStack removed = linkItems.get(slot);
        linkItems.set(slot, ItemStack.EMPTY);
        if (!removed.isEmpty()) linkInventoryChanged();
        return removed;
    }

    /**
     * Invalid crystals are ignored without error, and a valid one is stored as a single item even
     * if a larger stack is offered.
     */
    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= linkItems.size()) return;
        if (!stack.isEmpty() && !canPlaceItem(slot, stack)) return;
        linkItems.set(slot, stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1));
        linkInventoryChanged();
    }

    /**
     * A slot takes only a crystal with a kind and a dimension-qualified target. A crystal that is
     * not cross-dimensional must point into the terminal's own dimension, and no other slot may
     * already hold the same target.
     */
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        ArcaneRangeLinkKind kind = ArcaneLinkCrystalItem.kind(stack);
        ArcaneRangeLinkTarget target = ArcaneLinkCrystalItem.target(stack);
        if (slot < 0 || slot >= linkItems.size() || kind == null || target == null
                || target.address().needsDimensionMigration()) return false;
        if (!kind.crossDimensional() && level != null
                && !target.address().dimension().equals(level.dimension().identifier())) {
            return false;
        }
        for (int index = 0; index < linkItems.size(); index++) {
            if (index != slot && target.equals(
                    ArcaneLinkCrystalItem.target(linkItems.get(index)))) return false;
        }
        return true;
    }

    /**
     * No slot is exposed on any face, and both face checks refuse, so automation cannot move
     * crystals in or out.
     */
    @Override
    public int[] getSlotsForFace(Direction direction) {
        return new int[0];
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction direction) {
        return false;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) {
        return false;
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        linkItems.clear();
        linkInventoryChanged();
    }

    /**
     * Drops the old resolutions. On the server it rediscovers at once with only the local scope,
     * because linkResolutions is empty, and the zeroed nextDiscoveryTick makes the next tick
     * rediscover again once links are re-resolved. On the client the node lists are simply
     * cleared.
     */
    private void linkInventoryChanged() {
        linkResolutions = List.of();
        if (level instanceof ServerLevel serverLevel) {
            refreshStorageNodes(serverLevel, true);
        } else {
            storageNodes = List.of();
            crafterNodes = List.of();
        }
        nextDiscoveryTick = 0L;
        changedAndSync();
    }

    /**
     * Marks the entity dirty and, on the server, sends a block update so clients refresh their
     * view of the terminal.
     */
    private void changedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.arcane_realms_industrialized.arcane_storage_terminal");
    }

    /**
     * Rediscovers first so the menu opens with current nodes.
     */
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        refreshStorageNodes();
        return new ArcaneStorageTerminalMenu(containerId, inventory, this,
                ContainerLevelAccess.create(level, worldPosition));
    }

    @Override
    public BlockPos arcaneEndpointPosition() {
        return worldPosition;
    }

    /**
     * Loaded means the chunk is present and the entity has not been removed.
     */
    @Override
    public boolean isArcaneEndpointLoaded() {
        return level != null && level.hasChunkAt(worldPosition) && !isRemoved();
    }

    @Override
    public ArcaneEndpointType arcaneEndpointType() {
        return ArcaneEndpointType.ARCANE_STORAGE_TERMINAL;
    }

    @Override
    public Direction arcaneWorldFace(MachineRelativeFace face) {
        return face.toWorld(front());
    }

    /**
     * Every face shares the same input-only energy handler.
     */
    @Override
    public EnergyHandler arcaneEnergy(MachineRelativeFace face) {
        return coordinatorEnergyInput;
    }

    /**
     * Every face offers the same import handler, which accepts items only while powered.
     */
    @Override
    @Nullable
    public ResourceHandler<ItemResource> arcaneItemInput(MachineRelativeFace face) {
        return processImports;
    }

    /**
     * Offers the network's items to a coordinator, one entry per kind, extracted from the storage
     * nodes within the caller's transaction; nothing while unpowered.
     */
    @Override
    @Nullable
    public ResourceHandler<ItemResource> arcaneItemOutput(MachineRelativeFace face) {
        // The entry list is fixed when the handler is created, so reported amounts do not drop as
        // items are extracted, although extraction itself works on live storage.
        List<ArcaneStorageOperations.StackEntry> entries = operational ? storageEntries() : List.of();
        return new ResourceHandler<>() {
            @Override public int size() { return entries.size(); }
            @Override public ItemResource getResource(int index) { return ItemResource.of(entries.get(index).prototype()); }
            @Override public long getAmountAsLong(int index) { return entries.get(index).amount(); }
            // Capacity equals the current amount, so the handler never reports free space,
            // matching an insert that always returns 0.
            @Override public long getCapacityAsLong(int index, ItemResource resource) { return entries.get(index).amount(); }
            @Override public boolean isValid(int index, ItemResource resource) { return getResource(index).equals(resource); }
            @Override public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) { return 0; }
            // Extraction goes through only for the resource the index reports and may return less
            // than the listed amount if storage changed since the snapshot.
            @Override public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
                return isValid(index, resource) ? extractStored(resource, amount, transaction) : 0;
            }
        };
    }

    /** Empties loaded storage nodes in discovery order within the caller's transaction. */
    private int extractStored(ItemResource resource, int amount, TransactionContext transaction) {
        int remaining = amount;
        for (ArcaneStorageNode node : storageNodes) {
            if (remaining <= 0) break;
            if (!node.isArcaneStorageLoaded()) continue;
            remaining -= VanillaContainerWrapper.of(node.arcaneStorageInventory())
                    .extract(resource, remaining, transaction);
        }
        return amount - remaining;
    }

    /**
     * Saved by ordinal, so the order of these constants defines how stored steps are read back.
     */
    private enum JobStepStatus {
        PENDING,
        RUNNING,
        COMPLETE;

        /**
         * Unknown ordinals load as PENDING, which puts the step back in the queue.
         */
        private static JobStepStatus fromOrdinal(int ordinal) {
            JobStepStatus[] values = values();
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : PENDING;
        }
    }

    /**
     * One plan step: a pattern to run a number of operations, how many items it yields, whether it
     * yields the job's final output, its status, per-output process progress and the crafter
     * running it.
     */
    private static final class JobStep {
        private final ArcanePatternData pattern;
        private final int requestedItems;
        /**
         * operations and producedItems come from the plan and are recomputed from the pattern on
         * load rather than read from the save.
         */
        private final int operations;
        private final int producedItems;
        private final boolean finalOutput;
        private JobStepStatus status;
        /**
         * One entry per pattern result, in result order. The list is always replaced rather than
         * edited, so snapshots can keep a reference to it.
         */
        private List<ArcaneProcessProgress> processProgress;
        /**
         * Set only while RUNNING; cleared on completion or release.
         */
        @Nullable private ArcaneGlobalBlockAddress crafterAddress;

        private JobStep(ArcaneRecursiveCraftPlan.Step step) {
            this(step.pattern(), step.requestedItems(), step.operations(),
                    step.producedItems(), step.finalOutput(), JobStepStatus.PENDING, null);
        }

        /**
         * A RUNNING status without a crafter address is demoted to PENDING, so no step can be
         * running on nobody.
         */
        private JobStep(ArcanePatternData pattern, int requestedItems, int operations,
                        int producedItems, boolean finalOutput, JobStepStatus status,
                        @Nullable ArcaneGlobalBlockAddress crafterAddress) {
            this.pattern = pattern;
            this.requestedItems = requestedItems;
            this.operations = operations;
            this.producedItems = producedItems;
            // Each output expects its count times the operation count; a result of 2 over 4
            // operations expects 8, with nothing dispatched or received yet.
            this.processProgress = pattern.results().stream()
                    .map(output -> new ArcaneProcessProgress(
                            output.getCount() * operations, 0, 0))
                    .toList();
            this.finalOutput = finalOutput;
            this.status = status;
            this.crafterAddress = status == JobStepStatus.RUNNING ? crafterAddress : null;
            if (this.status == JobStepStatus.RUNNING && this.crafterAddress == null) {
                this.status = JobStepStatus.PENDING;
            }
        }

        /**
         * Rebuilds the step from its pattern and requested amount and rejects it if either is
         * missing or no plan can be made. Saved process counts are clamped to what the plan
         * allows.
         */
        @Nullable private static JobStep load(ValueInput input) {
            ArcanePatternData pattern = input.read(STEP_PATTERN_KEY, ArcanePatternData.CODEC)
                    .orElse(null);
            int requestedItems = input.getIntOr(STEP_REQUESTED_ITEMS_KEY, 0);
            ArcaneCraftPlan plan = ArcaneCraftPlan.create(pattern, requestedItems).orElse(null);
            if (pattern == null || plan == null) return null;
            JobStepStatus status = JobStepStatus.fromOrdinal(input.getIntOr(STEP_STATUS_KEY, 0));
            ArcaneGlobalBlockAddress address = input.read(STEP_CRAFTER_ADDRESS_KEY,
                    ArcaneGlobalBlockAddress.CODEC).orElse(null);
            JobStep step = new JobStep(pattern, requestedItems, plan.operations(),
                    plan.producedItems(), input.getBooleanOr(STEP_FINAL_OUTPUT_KEY, false),
                    status, address);
            // The dispatched operation count is clamped to 0 through operations.
            int dispatched = Math.max(0, Math.min(step.operations,
                    input.getIntOr("DispatchedProcessOperations", 0)));
            List<Integer> received = input.read("ProcessReceivedItems", Codec.INT.listOf())
                    .orElse(List.of());
            List<ItemStack> outputs = pattern.results();
            List<ArcaneProcessProgress> progress = new ArrayList<>();
            for (int index = 0; index < outputs.size(); index++) {
                int perOperation = outputs.get(index).getCount();
                int delivered = index < received.size() ? received.get(index) : 0;
                progress.add(new ArcaneProcessProgress(perOperation * step.operations,
                        perOperation * dispatched,
                        Math.max(0, Math.min(perOperation * dispatched, delivered))));
            }
            step.processProgress = List.copyOf(progress);
            return step;
        }

        /**
         * Converts the first output's dispatched items back into operations; 6 dispatched with a
         * result count of 2 gives 3. It reads the first progress entry, so it relies on the
         * pattern having at least one result.
         */
        private int dispatchedOperations() {
            return processProgress.getFirst().dispatched() / pattern.result().getCount();
        }

        private boolean processComplete() {
            return processProgress.stream().allMatch(ArcaneProcessProgress::complete);
        }

        /**
         * Saves dispatch as an operation count and receipts per output; expected amounts are
         * recomputed on load.
         */
        private void save(ValueOutput output) {
            output.store(STEP_PATTERN_KEY, ArcanePatternData.CODEC, pattern);
            output.putInt(STEP_REQUESTED_ITEMS_KEY, requestedItems);
            output.putBoolean(STEP_FINAL_OUTPUT_KEY, finalOutput);
            output.putInt(STEP_STATUS_KEY, status.ordinal());
            output.putInt("DispatchedProcessOperations", dispatchedOperations());
            output.store("ProcessReceivedItems", Codec.INT.listOf(),
                    processProgress.stream().map(ArcaneProcessProgress::received).toList());
            output.storeNullable(STEP_CRAFTER_ADDRESS_KEY, ArcaneGlobalBlockAddress.CODEC,
                    crafterAddress);
        }
    }

    /**
     * A reserved quantity of one item kind; the prototype is normalized to count 1 and the amount
     * is a long that never starts negative.
     */
    private static final class ReservedResource {
        private final ItemStack prototype;
        private long amount;

        private ReservedResource(ItemStack prototype, long amount) {
            this.prototype = prototype.copyWithCount(1);
            this.amount = Math.max(0L, amount);
        }
    }

    /**
     * A queued job: plan steps, the pool of items reserved for it, whether it is returning, and
     * how many final items have reached storage.
     */
    private static final class TerminalAutocraftJob {
        /**
         * Upper bound on the total reserved items a saved job may hold; a job over it is dropped
         * on load.
         */
        private static final long MAX_PERSISTED_RESOURCES = 114688L;
        private final long id;
        private final List<JobStep> steps;
        private final List<ReservedResource> resources;
        private boolean returning;
        private int completedOutputItems;

        private TerminalAutocraftJob(long id, ArcaneRecursiveCraftPlan plan) {
            this.id = id;
            // Steps keep the plan's order, which is the order ticking tries to start them.
            this.steps = new ArrayList<>(plan.steps().stream().map(JobStep::new).toList());
            this.resources = new ArrayList<>();
        }

        /**
         * Used by load. completedOutputItems is clamped to 0 through the job total, and a job
         * whose steps are all complete starts as returning.
         */
        private TerminalAutocraftJob(long id, List<JobStep> steps,
                                     List<ReservedResource> resources, boolean returning,
                                     int completedOutputItems) {
            this.id = id;
            this.steps = steps;
            this.resources = resources;
            this.returning = returning;
            this.completedOutputItems = Math.max(0,
                    Math.min(totalOutputItems(), completedOutputItems));
            if (allStepsComplete()) this.returning = true;
        }

        /**
         * Any invalid part discards the whole job: a non-positive id, an unreadable step, more
         * than MAX_AUTOCRAFT_PLAN_STEPS steps, no steps, no final-output step, final steps with
         * differing patterns, or resources over the cap. Its reserved items are then not restored.
         */
        @Nullable private static TerminalAutocraftJob load(ValueInput input) {
            long id = input.getLongOr(JOB_ID_KEY, 0L);
            if (id <= 0L) return null;
            List<JobStep> steps = new ArrayList<>();
            for (ValueInput savedStep : input.childrenListOrEmpty(JOB_STEPS_KEY)) {
                JobStep step = JobStep.load(savedStep);
                if (step == null || steps.size() >= ArcaneStorageTerminalTuning.MAX_AUTOCRAFT_PLAN_STEPS) return null;
                steps.add(step);
            }
            if (steps.isEmpty()) return null;
            int finalSteps = 0;
            ArcanePatternData rootPattern = null;
            // Every final-output step must share one pattern, since rootStep and the job snapshot
            // describe the job by that single pattern.
            for (JobStep step : steps) {
                if (!step.finalOutput) continue;
                finalSteps++;
                if (rootPattern == null) {
                    rootPattern = step.pattern;
                } else if (!rootPattern.equals(step.pattern)) return null;
            }
            if (finalSteps < 1) return null;
            List<ReservedResource> resources = new ArrayList<>();
            long totalResources = 0L;
            for (ValueInput savedResource : input.childrenListOrEmpty(JOB_RESOURCES_KEY)) {
                ItemStack prototype = savedResource.read(RESOURCE_ITEM_KEY, ItemStack.CODEC)
                        .orElse(ItemStack.EMPTY);
                long amount = savedResource.getLongOr(RESOURCE_COUNT_KEY, 0L);
                if (!prototype.isEmpty() && amount > 0L) {
                    // Compares against the space left instead of summing first, so a huge saved
                    // amount cannot overflow totalResources.
                    if (amount > MAX_PERSISTED_RESOURCES - totalResources) return null;
                    addResource(resources, prototype, amount);
                    totalResources += amount;
                }
            }
            return new TerminalAutocraftJob(id, steps, resources,
                    input.getBooleanOr(JOB_RETURNING_KEY, false),
                    input.getIntOr(JOB_COMPLETED_OUTPUT_KEY, 0));
        }

        private void save(ValueOutput output) {
            output.putLong(JOB_ID_KEY, id);
            output.putBoolean(JOB_RETURNING_KEY, returning);
            output.putInt(JOB_COMPLETED_OUTPUT_KEY, completedOutputItems);
            ValueOutput.ValueOutputList savedSteps = output.childrenList(JOB_STEPS_KEY);
            for (JobStep step : steps) step.save(savedSteps.addChild());
            ValueOutput.ValueOutputList savedResources = output.childrenList(JOB_RESOURCES_KEY);
            for (ReservedResource resource : resources) {
                // Entries reduced to zero are left out of the save.
                if (resource.amount <= 0L) continue;
                ValueOutput savedResource = savedResources.addChild();
                savedResource.store(RESOURCE_ITEM_KEY, ItemStack.CODEC, resource.prototype);
                savedResource.putLong(RESOURCE_COUNT_KEY, resource.amount);
            }
        }

        /**
         * The last final-output step defines the job's recipe and result. load and the plan
         * constructor are expected to guarantee one exists, otherwise this throws.
         */
        private JobStep rootStep() {
            for (int index = steps.size() - 1; index >= 0; index--) {
                JobStep step = steps.get(index);
                if (step.finalOutput) return step;
            }
            throw new IllegalStateException("Autocraft job has no final output step");
        }

        /**
         * Sums the final steps' produced items, saturating at Integer.MAX_VALUE instead of
         * overflowing.
         */
        private int totalOutputItems() {
            long total = 0L;
            for (JobStep step : steps) {
                if (!step.finalOutput) continue;
                total += step.producedItems;
                if (total >= Integer.MAX_VALUE) return Integer.MAX_VALUE;
            }
            return (int) total;
        }

        private boolean allStepsComplete() {
            for (JobStep step : steps) if (step.status != JobStepStatus.COMPLETE) return false;
            return true;
        }

        /**
         * True only for a valid index whose step is RUNNING on exactly that crafter address.
         */
        private boolean matchesRunningStep(
                int stepIndex, ArcaneGlobalBlockAddress address) {
            if (stepIndex < 0 || stepIndex >= steps.size()) return false;
            JobStep step = steps.get(stepIndex);
            return step.status == JobStepStatus.RUNNING
                    && Objects.equals(step.crafterAddress, address);
        }

        /**
         * Rebuilds the step's plan and refuses when its operation count no longer matches the
         * step's. Otherwise every requirement must be covered by a single reserve entry for that
         * item kind.
         */
        private boolean hasInputs(JobStep step) {
            ArcaneCraftPlan plan = ArcaneCraftPlan.create(step.pattern,
                    step.requestedItems).orElse(null);
            if (plan == null || plan.operations() != step.operations) return false;
            for (ArcaneCraftPlan.Requirement requirement : plan.requirements()) {
                if (available(resources, requirement.prototype())
                        < requirement.requiredItems()) return false;
            }
            return true;
        }

        /**
         * Builds the crafter grid slot by slot, keeping empty slots in place. Each ingredient is
         * scaled by the operation count, so 1 stick over 4 operations becomes a stack of 4, and if
         * any removal fails the slots taken so far go back and an empty list is returned.
         */
        private List<ItemStack> takeInputs(JobStep step) {
            if (!hasInputs(step)) return List.of();
            List<ItemStack> grid = new ArrayList<>(9);
            for (ItemStack ingredient : step.pattern.ingredients()) {
                if (ingredient.isEmpty()) {
                    grid.add(ItemStack.EMPTY);
                    continue;
                }
                if (!removeResource(resources, ingredient,
                        step.operations * ingredient.getCount())) {
                    restoreInputs(grid);
                    return List.of();
                }
                grid.add(ingredient.copyWithCount(step.operations * ingredient.getCount()));
            }
            return List.copyOf(grid);
        }

        private void restoreInputs(List<ItemStack> grid) {
            for (ItemStack stack : grid) addResource(stack);
        }

        private void addResource(ItemStack stack) {
            if (stack.isEmpty() || stack.getCount() <= 0) return;
            addResource(resources, stack, stack.getCount());
        }

        /**
         * Merges into the entry with the same item and components, saturating at Long.MAX_VALUE;
         * otherwise a new entry is appended.
         */
        private static void addResource(
                List<ReservedResource> resources, ItemStack prototype, long amount) {
            if (prototype.isEmpty() || amount <= 0L) return;
            for (ReservedResource resource : resources) {
                if (ItemStack.isSameItemSameComponents(resource.prototype, prototype)) {
                    resource.amount = amount > Long.MAX_VALUE - resource.amount
                            ? Long.MAX_VALUE : resource.amount + amount;
                    return;
                }
            }
            resources.add(new ReservedResource(prototype, amount));
        }

        /**
         * Reports the first matching entry's amount; addResource keeps one entry per kind, so that
         * is the whole amount.
         */
        private static long available(List<ReservedResource> resources, ItemStack prototype) {
            for (ReservedResource resource : resources) {
                if (ItemStack.isSameItemSameComponents(resource.prototype, prototype)) {
                    return resource.amount;
                }
            }
            return 0L;
        }

        /**
         * The full amount must come from one matching entry; an entry emptied to zero is removed
         * from the list.
         */
        private static boolean removeResource(
                List<ReservedResource> resources, ItemStack prototype, int amount) {
            for (int index = 0; index < resources.size(); index++) {
                ReservedResource resource = resources.get(index);
                if (resource.amount < amount
                        || !ItemStack.isSameItemSameComponents(resource.prototype, prototype)) {
                    continue;
                }
                resource.amount -= amount;
                if (resource.amount <= 0L) resources.remove(index);
                return true;
            }
            return false;
        }
    }

    /**
     * The terminal's single input slot for items returning from processing machines. It always
     * reports empty, has unlimited capacity while powered and never gives items out, and it
     * journals job state so receipts roll back with their transaction.
     */
    private final class ProcessImportHandler extends SnapshotJournal<List<JobReceiptSnapshot>>
            implements ResourceHandler<ItemResource> {
        @Override
        public int size() {
            return 1;
        }

        @Override
        public ItemResource getResource(int index) {
            Objects.checkIndex(index, size());
            return ItemResource.EMPTY;
        }

        @Override
        public long getAmountAsLong(int index) {
            Objects.checkIndex(index, size());
            return 0L;
        }

        @Override
        public long getCapacityAsLong(int index, ItemResource resource) {
            Objects.checkIndex(index, size());
            // Integer.MAX_VALUE while powered and 0 otherwise, so callers can see when the
            // terminal refuses imports.
            return operational ? Integer.MAX_VALUE : 0L;
        }

        @Override
        public boolean isValid(int index, ItemResource resource) {
            Objects.checkIndex(index, size());
            return !resource.isEmpty();
        }

        /**
         * Offers the items to each RUNNING processing step of every non-returning job in order, up
         * to what each matching output still expects, then sends the leftover to storage. The
         * return value covers everything placed, in steps and in storage.
         */
        @Override
        public int insert(int index, ItemResource resource, int amount,
                          TransactionContext transaction) {
            Objects.checkIndex(index, size());
            TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
            if (!operational || amount == 0 || !isArcaneEndpointLoaded()) return 0;
            // Snapshots job state before any mutation so an aborted transaction restores progress,
            // reserves and step status.
            updateSnapshots(transaction);
            int remaining = amount;
            for (TerminalAutocraftJob job : autocraftJobs) {
                if (job.returning) continue;
                for (JobStep step : job.steps) {
                    if (remaining == 0) break;
                    if (step.status != JobStepStatus.RUNNING || !step.pattern.isProcessing()) {
                        continue;
                    }
                    List<ItemStack> outputs = step.pattern.results();
                    for (int outputIndex = 0; outputIndex < outputs.size() && remaining > 0; outputIndex++) {
                        if (!resource.matches(outputs.get(outputIndex))) continue;
                        ArcaneProcessProgress progress = step.processProgress.get(outputIndex);
                        int accepted = progress.acceptable(remaining);
                        if (accepted <= 0) continue;
                        // The first result of a final step goes to storage and counts toward the
                        // job's completed items; if storage takes less, only that much is recorded
                        // as received.
                        if (step.finalOutput && outputIndex == 0) {
                            accepted = insertStored(resource, accepted, transaction);
                            job.completedOutputItems += accepted;
                        } else {
                            // Other outputs, such as a non-final step's products or extra results,
                            // are reserved for the job and always accepted in full.
                            job.addResource(resource.toStack(accepted));
                        }
                        if (accepted <= 0) continue;
                        List<ArcaneProcessProgress> updated = new ArrayList<>(step.processProgress);
                        updated.set(outputIndex, progress.receive(accepted));
                        step.processProgress = List.copyOf(updated);
                        remaining -= accepted;
                    }
                    // Once every output has arrived, the step completes without a crafter
                    // callback, and the last completed step turns the job to returning.
                    if (step.processComplete()) {
                        step.status = JobStepStatus.COMPLETE;
                        step.crafterAddress = null;
                        if (job.allStepsComplete()) job.returning = true;
                    }
                }
            }
            // Items that matched no step, or exceeded what the steps expected, go to storage;
            // whatever storage cannot take is refused to the caller.
            remaining -= insertStored(resource, remaining, transaction);
            return amount - remaining;
        }

        @Override
        public int extract(int index, ItemResource resource, int amount,
                           TransactionContext transaction) {
            Objects.checkIndex(index, size());
            TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
            return 0;
        }

        /**
         * Captures every job, including returning ones, since receipts and dispatch records may
         * change any job.
         */
        @Override
        protected List<JobReceiptSnapshot> createSnapshot() {
            return autocraftJobs.stream().map(JobReceiptSnapshot::capture).toList();
        }

        @Override
        protected void revertToSnapshot(List<JobReceiptSnapshot> snapshot) {
            for (JobReceiptSnapshot entry : snapshot) entry.restore();
        }

        /**
         * Syncs clients once when the outermost transaction commits rather than on each nested
         * change.
         */
        @Override
        protected void onRootCommit(List<JobReceiptSnapshot> original) {
            changedAndSync();
        }
    }

    /**
     * Restores one step's progress list, status and crafter; the progress list is never edited in
     * place, so keeping its reference is enough.
     */
    private record StepReceiptSnapshot(
            JobStep step, List<ArcaneProcessProgress> progress,
            JobStepStatus status, ArcaneGlobalBlockAddress address) {
        private void restore() {
            step.processProgress = progress;
            step.status = status;
            step.crafterAddress = address;
        }
    }

    /**
     * Per-job receipt state with copied reserve entries, since reserve amounts are edited in place
     * and must not share objects with the live job.
     */
    private record JobReceiptSnapshot(TerminalAutocraftJob job,
                                      List<ReservedResource> resources,
                                      List<StepReceiptSnapshot> steps,
                                      boolean returning, int completed) {
        private static JobReceiptSnapshot capture(TerminalAutocraftJob job) {
            return new JobReceiptSnapshot(job,
                    job.resources.stream()
                            .map(resource -> new ReservedResource(
                                    resource.prototype, resource.amount))
                            .toList(),
                    job.steps.stream()
                            .map(step -> new StepReceiptSnapshot(step, step.processProgress,
                                    step.status, step.crafterAddress))
                            .toList(),
                    job.returning, job.completedOutputItems);
        }

        /**
         * Replaces the live reserve with the snapshot's entries and restores every step, the
         * returning flag and the completed count.
         */
        private void restore() {
            job.resources.clear();
            job.resources.addAll(resources);
            for (StepReceiptSnapshot step : steps) step.restore();
            job.returning = returning;
            job.completedOutputItems = completed;
        }
    }

    /**
     * Pairs a node with its dimension-qualified address, which is the key for ordering and
     * deduplication.
     */
    private record ScopedStorageNode(
            ArcaneGlobalBlockAddress address, ArcaneStorageNode node) {}

    private record ScopedCrafterNode(
            ArcaneGlobalBlockAddress address, ArcaneCrafterNode node) {}

    /**
     * Reports the internal buffer to coordinators and forwards inserts to it, so the buffer's
     * per-call input cap applies.
     */
    private final class CoordinatorEnergyInput implements EnergyHandler {
        @Override
        public long getAmountAsLong() {
            return storedEnergy();
        }

        @Override
        public long getCapacityAsLong() {
            return ArcaneStorageTerminalTuning.ENERGY_CAPACITY;
        }

        @Override
        public int insert(int amount, TransactionContext transaction) {
            return energy.insert(amount, transaction);
        }

        @Override
        public int extract(int amount, TransactionContext transaction) {
            // Refuses all extraction, so coordinators can feed energy to the terminal but never
            // draw it.
            return 0;
        }
    }
}
