/*
 * Runs a crafting machine that takes jobs from a storage terminal, holds the ingredients for them,
 * works through them on server ticks and hands the results back to that terminal. A job starts
 * through requestArcaneCraft, where the machine pulls the ingredients from terminal storage
 * itself, or through requestPreparedArcaneCraft, where the terminal passes an already reserved
 * grid together with a job id and step index. Either path sets activePattern, operationsRemaining
 * and terminalAddress, and serverTick then drives the job. While a terminal is bound, each tick
 * first pushes pending output to it and then does one of three things: returns reserved items,
 * dispatches one processing operation inside a transaction, or advances crafting progress while
 * the terminal pays energy. The 29 item slots are the shared state: patterns in 0-8, the
 * acceleration module in 9, reserved ingredients in 10-18, the pending result in 19 and pending
 * remainders in 20-28.
 */
package br.com.pritenix.industrialized.machine.block.entity;

import br.com.pritenix.industrialized.machine.LaserCrafterGridMapping;
import br.com.pritenix.industrialized.machine.LaserCrafterTuning;
import br.com.pritenix.industrialized.machine.MachineRelativeFace;
import br.com.pritenix.industrialized.machine.arcane.ArcaneCraftJobSnapshot;
import br.com.pritenix.industrialized.machine.arcane.ArcaneCraftPlan;
import br.com.pritenix.industrialized.machine.arcane.ArcaneCraftRequestResult;
import br.com.pritenix.industrialized.machine.arcane.ArcaneCrafterNode;
import br.com.pritenix.industrialized.machine.arcane.ArcaneCrafterNodeIndex;
import br.com.pritenix.industrialized.machine.arcane.ArcaneCraftingTransferPlanner;
import br.com.pritenix.industrialized.machine.arcane.ArcaneGlobalBlockAddress;
import br.com.pritenix.industrialized.machine.arcane.ArcanePatternData;
import br.com.pritenix.industrialized.machine.arcane.ArcaneProcessingTransfer;
import br.com.pritenix.industrialized.machine.arcane.ArcaneStorageOperations;
import br.com.pritenix.industrialized.machine.block.LaserCrafterBlock;
import br.com.pritenix.industrialized.machine.item.ArcanePatternItem;
import br.com.pritenix.industrialized.machine.menu.LaserCrafterMenu;
import br.com.pritenix.industrialized.machine.module.MachineModuleItem;
import br.com.pritenix.industrialized.machine.module.MachineModuleTarget;
import br.com.pritenix.industrialized.machine.module.MachineModuleType;
import br.com.pritenix.industrialized.machine.registry.TechnologyBlockEntities;
import br.com.pritenix.industrialized.registry.IndustrializedDataComponents;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.VanillaContainerWrapper;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jetbrains.annotations.Nullable;

/**
 * Block entity that registers itself in ArcaneCrafterNodeIndex so terminals can find it, and
 * answers their craft requests through the ArcaneCrafterNode methods.
 */
public final class LaserCrafterBlockEntity extends BaseContainerBlockEntity implements ArcaneCrafterNode {
    /**
     * Pattern slots form the half-open range [0, 9), so SLOT_PATTERN_END is exclusive.
     */
    public static final int SLOT_PATTERN_START = 0;
    public static final int SLOT_PATTERN_END = 9;
    /**
     * Besides holding the acceleration module, the value 9 doubles as the grid size in the loops
     * of requestPreparedArcaneCraft.
     */
    public static final int SLOT_ACCELERATION = 9;
    /**
     * Reserved ingredients for pattern grid cell i live in slot 10 + i, for i from 0 to 8; slot 19
     * is the exclusive end.
     */
    public static final int SLOT_RESERVED_START = 10;
    public static final int SLOT_RESERVED_END = 19;
    /**
     * Holds the assembled result of the last craft until flushPending moves it into the terminal.
     */
    public static final int SLOT_PENDING_OUTPUT = 19;
    /**
     * Crafting remainders for grid cell i are placed in slot 20 + i, so slots 20-28 mirror the 3x3
     * grid.
     */
    public static final int SLOT_PENDING_REMAINDER_START = 20;
    public static final int SLOT_COUNT = 29;
    /**
     * Indexes into the ContainerData that the menu reads; every value is computed live in
     * LaserCrafterData.get.
     */
    public static final int DATA_PROGRESS = 0;
    public static final int DATA_TOTAL = 1;
    public static final int DATA_OPERATIONS_REMAINING = 2;
    public static final int DATA_PRODUCED_ITEMS = 3;
    public static final int DATA_ACCELERATION = 4;
    public static final int DATA_EXTRA_ENERGY = 5;
    public static final int DATA_BUSY = 6;
    public static final int DATA_PROCESS_TARGET = 7;
    public static final int DATA_PROCESSING = 8;
    public static final int DATA_COUNT = 9;

    private static final String ACTIVE_PATTERN_KEY = "ActivePattern";
    private static final String TERMINAL_ADDRESS_KEY = "TerminalAddress";
    /**
     * The two legacy keys are only read in loadAdditional, as a fallback when no TerminalAddress
     * entry is present; saveAdditional never writes them.
     */
    private static final String LEGACY_HAS_TERMINAL_POSITION_KEY = "HasTerminalPosition";
    private static final String LEGACY_TERMINAL_POSITION_KEY = "TerminalPosition";
    private static final String OPERATIONS_REMAINING_KEY = "OperationsRemaining";
    private static final String PRODUCED_ITEMS_KEY = "ProducedItems";
    private static final String PROCESS_TICKS_KEY = "ProcessTicks";
    private static final String PROCESS_TOTAL_KEY = "ProcessTotal";
    private static final String RETURNING_RESERVATION_KEY = "ReturningReservation";
    private static final String TERMINAL_JOB_ID_KEY = "TerminalJobId";
    private static final String TERMINAL_STEP_INDEX_KEY = "TerminalStepIndex";
    private static final String RETRY_PREPARED_STEP_KEY = "RetryPreparedStep";

    private NonNullList<ItemStack> items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
    private final ContainerData data = new LaserCrafterData();

    /**
     * Null means no job is running; a non-null value alone is enough for isBusy to report true.
     */
    @Nullable
    private ArcanePatternData activePattern;
    /**
     * Terminal that owns the current job; reserved items and output are returned to it, and it is
     * cleared together with the job.
     */
    @Nullable
    private ArcaneGlobalBlockAddress terminalAddress;
    /**
     * Crafts or dispatches still to perform; it is decremented once per completed operation.
     */
    private int operationsRemaining;
    /**
     * Total item count the job's plan produces; it feeds the per-tick energy cost and the
     * completed figure in the job snapshot.
     */
    private int producedItems;
    private int processTicks;
    private int processTotal;
    /**
     * When true, the tick loop only hands reserved items back and ends the job once the reserved
     * and pending slots are empty.
     */
    private boolean returningReservation;
    /**
     * A job counts as prepared only when the id is above 0 and the step index is 0 or more; 0 and
     * -1 mark a job the laser reserved itself.
     */
    private long terminalJobId;
    private int terminalStepIndex = -1;
    /**
     * Passed to releasePreparedAutocraftStep when the job ends after returning items, so the
     * terminal can tell whether to run the step again.
     */
    private boolean retryPreparedStep;
    /**
     * 0 means no process target; values 1 to N pick MachineRelativeFace.values()[value - 1].
     */
    private int processTargetFace;
    /**
     * Snapshots operationsRemaining so that a rolled-back dispatch transaction restores the
     * counter; a committed root transaction marks the entity changed and syncs it to clients.
     */
    private final SnapshotJournal<Integer> dispatchJournal = new SnapshotJournal<>() {
        @Override
        protected Integer createSnapshot() {
            return operationsRemaining;
        }

        @Override
        protected void revertToSnapshot(Integer snapshot) {
            operationsRemaining = snapshot;
        }

        @Override
        protected void onRootCommit(Integer originalState) {
            changedAndSync();
        }
    };

    public LaserCrafterBlockEntity(final BlockPos pos, final BlockState state) {
        super(TechnologyBlockEntities.LASER_CRAFTER.get(), pos, state);
    }

    /**
     * Registers with the node index as soon as the entity is loaded on the server, so terminals
     * can see it before its first tick.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel serverLevel) {
            ArcaneCrafterNodeIndex.register(serverLevel, this);
        }
    }

    /**
     * Each server tick, in order: flush pending items, end a prepared step the terminal no longer
     * runs, return reservations if the terminal denies this crafter, then either dispatch a
     * processing operation, advance crafting, or finish the job. With no reachable terminal the
     * job fields are left as they are and only the ACTIVE state turns off.
     */
    public static void serverTick(final Level level, final BlockPos pos, final BlockState state,
                                  final LaserCrafterBlockEntity laser) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // Registration is repeated on every tick, not only in onLoad.
        ArcaneCrafterNodeIndex.register(serverLevel, laser);
        ArcaneStorageTerminalBlockEntity terminal = laser.requestingTerminal(serverLevel);
        if (terminal == null) {
            laser.setActive(serverLevel, false);
            return;
        }

        // Output is flushed before anything else so that a finished craft frees the pending slots
        // as early as possible.
        boolean changed = laser.flushPending(terminal);
        // If the terminal no longer lists this prepared step as active, the reserved items go back
        // without asking for a retry.
        if (laser.isPreparedArcaneCraft() && !terminal.isPreparedAutocraftStepActive(
                laser.terminalJobId, laser.terminalStepIndex, laser.arcaneCrafterAddress())) {
            laser.returningReservation = true;
            laser.retryPreparedStep = false;
            changed = true;
        }
        // A denied processing job just pauses without returning anything, while a denied crafting
        // job returns its items and asks for a retry only if it was prepared.
        if (!laser.returningReservation && !terminal.canUseCrafter(laser.arcaneCrafterAddress())) {
            if (laser.activePattern != null && laser.activePattern.isProcessing()) {
                laser.setActive(serverLevel, false);
                return;
            }
            laser.returningReservation = true;
            laser.retryPreparedStep = laser.isPreparedArcaneCraft();
            changed = true;
        }
        // Items are returned over as many ticks as needed; the terminal step is released and the
        // job cleared only once both the reserved and the pending slots are empty.
        if (laser.returningReservation) {
            changed |= laser.flushReservations(terminal);
            if (!laser.hasReservedItems() && !laser.hasPendingItems()) {
                if (laser.isPreparedArcaneCraft()) {
                    terminal.releasePreparedAutocraftStep(laser.terminalJobId, laser.terminalStepIndex,
                            laser.arcaneCrafterAddress(), laser.retryPreparedStep);
                }
                laser.clearJob();
                changed = true;
            }
            laser.setActive(serverLevel, false);
            if (changed) {
                laser.changedAndSync();
            }
            return;
        }
        // Processing patterns never set the ACTIVE block state; each tick tries to dispatch one
        // operation.
        if (laser.activePattern != null && laser.activePattern.isProcessing()) {
            laser.setActive(serverLevel, false);
            laser.tickProcessing(serverLevel, terminal);
            return;
        }
        // Crafting waits while an earlier output is still pending, and only runs while the terminal supplies energy.
        if (laser.activePattern != null && laser.operationsRemaining > 0) {
            if (laser.hasPendingItems()) {
                laser.setActive(serverLevel, false);
                if (changed) {
                    laser.setChanged();
                }
                return;
            }
            // Progress only counts on ticks where the cost is positive and the terminal actually
            // pays it; otherwise the laser shows as inactive and processTicks stays where it is.
            int energyPerTick = LaserCrafterTuning.extraEnergyPerTick(
                    laser.producedItems, laser.installedAccelerationModules());
            if (energyPerTick > 0 && terminal.tryConsumeAutocraftingEnergy(energyPerTick)) {
                laser.setActive(serverLevel, true);
                laser.processTicks++;
                changed = true;
                // Reaching processTotal resets the counter and performs one craft; if the craft
                // fails, the job switches to returning items and a prepared job is cancelled at
                // the terminal.
                if (laser.processTicks >= laser.processTotal) {
                    laser.processTicks = 0;
                    if (!laser.completeOperation(serverLevel)) {
                        laser.returningReservation = true;
                        laser.retryPreparedStep = false;
                        if (laser.isPreparedArcaneCraft()) {
                            terminal.cancelPreparedAutocraftJob(laser.terminalJobId);
                        }
                        laser.setActive(serverLevel, false);
                    }
                    laser.changedAndSync();
                } else if (changed) {
                    laser.setChanged();
                }
                return;
            }
            laser.setActive(serverLevel, false);
            if (changed) {
                laser.setChanged();
            }
            return;
        }
        // No operations are left: the prepared step is reported complete and the job cleared, but
        // only after all pending output has been flushed.
        if (!laser.hasPendingItems()) {
            if (laser.activePattern != null && laser.isPreparedArcaneCraft()) {
                terminal.completePreparedAutocraftStep(laser.terminalJobId, laser.terminalStepIndex,
                        laser.arcaneCrafterAddress());
            }
            laser.clearJob();
            changed = true;
        }
        laser.setActive(serverLevel, false);
        if (changed) {
            laser.changedAndSync();
        }
    }

    /**
     * On the server the address includes the dimension; elsewhere only the legacy position-based
     * form can be built.
     */
    @Override
    public ArcaneGlobalBlockAddress arcaneCrafterAddress() {
        return level instanceof ServerLevel serverLevel
                ? ArcaneGlobalBlockAddress.of(serverLevel, worldPosition)
                : ArcaneGlobalBlockAddress.legacy(worldPosition);
    }

    @Override
    public boolean isArcaneCrafterLoaded() {
        return level != null && level.hasChunkAt(worldPosition) && !isRemoved();
    }

    /**
     * Collects each pattern in slots 0-8 that passes validPattern and returns an unmodifiable
     * copy, or an empty list off the server.
     */
    @Override
    public List<ArcanePatternData> advertisedArcanePatterns() {
        if (!(level instanceof ServerLevel serverLevel)) {
            return List.of();
        }
        List<ArcanePatternData> patterns = new java.util.ArrayList<>();
        for (int slot = SLOT_PATTERN_START; slot < SLOT_PATTERN_END; slot++) {
            ArcanePatternData pattern = items.get(slot).get(IndustrializedDataComponents.ARCANE_PATTERN_RECIPE.get());
            if (pattern != null && validPattern(serverLevel, pattern)) {
                patterns.add(pattern);
            }
        }
        return List.copyOf(patterns);
    }

    /**
     * Reports progress only to the terminal that owns the job. For example, with producedItems 64,
     * a result count of 4 and 10 operations left, remaining is 40 and completed is 24.
     */
    @Override
    public Optional<ArcaneCraftJobSnapshot> activeArcaneCraft(ArcaneGlobalBlockAddress requestedTerminalAddress) {
        if (activePattern == null || terminalAddress == null
                || !terminalAddress.equals(requestedTerminalAddress) || !isBusy()) {
            return Optional.empty();
        }
        ItemStack result = activePattern.result();
        long remaining = (long) operationsRemaining * result.getCount();
        int completed = (int) Math.max(0L, Math.min(producedItems, producedItems - remaining));
        // The checks run in priority order: returning items beats waiting for output, which beats
        // the ACTIVE block state.
        ArcaneCraftJobSnapshot.State state;
        if (returningReservation) {
            state = ArcaneCraftJobSnapshot.State.RETURNING_ITEMS;
        } else if (hasPendingItems()) {
            state = ArcaneCraftJobSnapshot.State.WAITING_OUTPUT;
        } else if (getBlockState().hasProperty(LaserCrafterBlock.ACTIVE)
                && getBlockState().getValue(LaserCrafterBlock.ACTIVE)) {
            state = ArcaneCraftJobSnapshot.State.RUNNING;
        } else {
            state = ArcaneCraftJobSnapshot.State.PAUSED;
        }
        return Optional.of(new ArcaneCraftJobSnapshot(
                arcaneCrafterAddress(), activePattern.recipeId(), result, completed, producedItems,
                processTicks, Math.max(1, processTotal), state));
    }

    /**
     * Accepts a recipe only when idle and a valid pattern for it exists; a processing pattern
     * additionally needs a reachable process target.
     */
    @Override
    public boolean canAcceptArcaneCraft(ResourceKey<Recipe<?>> recipeId) {
        if (isBusy() || recipeId == null || !(level instanceof ServerLevel serverLevel)) {
            return false;
        }
        return validPatterns(serverLevel, recipeId).stream()
                .anyMatch(pattern -> !pattern.isProcessing() || processTarget(serverLevel) != null);
    }

    /**
     * Checks are ordered so that the result names the first failing cause: not on the server,
     * busy, no usable terminal, no pattern, bad amount, or missing ingredients.
     */
    @Override
    public ArcaneCraftRequestResult requestArcaneCraft(ArcaneGlobalBlockAddress requestedTerminalAddress,
                                                       ResourceKey<Recipe<?>> recipeId, int requestedOutputItems) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return ArcaneCraftRequestResult.UNAVAILABLE;
        }
        if (isBusy()) {
            return ArcaneCraftRequestResult.BUSY;
        }
        ArcaneStorageTerminalBlockEntity terminal = requestedTerminalAddress == null
                ? null
                : requestingTerminal(serverLevel, requestedTerminalAddress);
        if (requestedTerminalAddress == null || recipeId == null || terminal == null
                || !terminal.isOperational() || !terminal.canUseCrafter(arcaneCrafterAddress())) {
            return ArcaneCraftRequestResult.UNAVAILABLE;
        }

        List<ArcanePatternData> candidates = validPatterns(serverLevel, recipeId);
        if (candidates.isEmpty()) {
            return ArcaneCraftRequestResult.INVALID_PATTERN;
        }
        // Processing patterns are planned by the terminal itself.
        if (candidates.stream().anyMatch(ArcanePatternData::isProcessing)) {
            return terminal.requestAutocraft(recipeId, requestedOutputItems);
        }

        // Refresh storage once before checking the candidates against it.
        terminal.refreshStorageNodes();
        ArcanePatternData pattern = null;
        ArcaneCraftPlan selectedPlan = null;
        boolean validAmount = false;
        // The first candidate that both yields a plan and is fully covered by storage wins;
        // validAmount records whether any candidate yielded a plan at all, so a bad amount can be
        // told apart from missing stock.
        for (ArcanePatternData candidate : candidates) {
            ArcaneCraftPlan candidatePlan = ArcaneCraftPlan.create(candidate, requestedOutputItems).orElse(null);
            if (candidatePlan == null) {
                continue;
            }
            validAmount = true;
            if (hasRequiredIngredients(terminal, candidatePlan.requirements())) {
                pattern = candidate;
                selectedPlan = candidatePlan;
                break;
            }
        }
        if (!validAmount) {
            return ArcaneCraftRequestResult.INVALID_AMOUNT;
        }
        if (pattern == null || selectedPlan == null) {
            return ArcaneCraftRequestResult.NO_INGREDIENTS;
        }
        final ArcanePatternData finalPattern = pattern;
        final ArcaneCraftPlan finalPlan = selectedPlan;
        // The terminal is bound before extracting so that reserved items can be returned to it later.
        terminalAddress = requestedTerminalAddress;
        // On a partial extraction, whatever could not go back right away stays in the reserved
        // slots, and returningReservation makes the tick loop finish handing it back.
        if (!reserveIngredients(terminal, finalPattern, finalPlan.operations())) {
            returningReservation = hasReservedItems();
            changedAndSync();
            return ArcaneCraftRequestResult.UNAVAILABLE;
        }

        activePattern = finalPattern;
        operationsRemaining = finalPlan.operations();
        producedItems = finalPlan.producedItems();
        processTicks = 0;
        processTotal = LaserCrafterTuning.craftTicks(installedAccelerationModules());
        returningReservation = false;
        // Job id 0 and step -1 mark this job as not prepared, so flushPending and
        // flushReservations use plain storage insertion.
        terminalJobId = 0L;
        terminalStepIndex = -1;
        retryPreparedStep = false;
        changedAndSync();
        return ArcaneCraftRequestResult.ACCEPTED;
    }

    /**
     * Accepts a grid the terminal already reserved; the laser extracts nothing itself and only
     * checks that the grid fits the plan.
     */
    @Override
    public ArcaneCraftRequestResult requestPreparedArcaneCraft(ArcaneGlobalBlockAddress requestedTerminalAddress,
                                                               long requestedTerminalJobId, int requestedTerminalStepIndex,
                                                               ArcanePatternData requestedPattern,
                                                               int requestedOutputItems,
                                                               List<ItemStack> reservedGrid) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return ArcaneCraftRequestResult.UNAVAILABLE;
        }
        if (isBusy()) {
            return ArcaneCraftRequestResult.BUSY;
        }
        // The reserved grid must have exactly one entry per pattern ingredient.
        if (requestedTerminalAddress == null || requestedTerminalJobId <= 0L || requestedTerminalStepIndex < 0
                || requestedPattern == null || reservedGrid == null
                || reservedGrid.size() != requestedPattern.ingredients().size()) {
            return ArcaneCraftRequestResult.INVALID_PATTERN;
        }
        ArcaneStorageTerminalBlockEntity terminal = requestingTerminal(serverLevel, requestedTerminalAddress);
        if (terminal == null || !terminal.isOperational() || !terminal.canUseCrafter(arcaneCrafterAddress())) {
            return ArcaneCraftRequestResult.UNAVAILABLE;
        }
        // The requested pattern must equal one of the patterns this laser currently advertises for
        // that recipe.
        boolean advertised = validPatterns(serverLevel, requestedPattern.recipeId()).stream()
                .anyMatch(requestedPattern::equals);
        if (!advertised) {
            return ArcaneCraftRequestResult.INVALID_PATTERN;
        }
        ArcaneCraftPlan plan = ArcaneCraftPlan.create(requestedPattern, requestedOutputItems).orElse(null);
        if (plan == null) {
            return ArcaneCraftRequestResult.INVALID_AMOUNT;
        }
        // Validate the whole reserved grid before copying any of it into the laser.
        for (int slot = 0; slot < SLOT_ACCELERATION; slot++) {
            // Each non-empty cell must hold exactly operations times the per-craft count; for
            // example 3 operations with an expected count of 1 need exactly 3 items. Empty cells
            // must stay empty.
            ItemStack expected = requestedPattern.ingredient(slot);
            ItemStack reserved = slot < reservedGrid.size() ? reservedGrid.get(slot) : ItemStack.EMPTY;
            if (expected.isEmpty()) {
                if (!reserved.isEmpty()) {
                    return ArcaneCraftRequestResult.INVALID_PATTERN;
                }
            } else if (reserved.isEmpty() || !samePrototype(expected, reserved)
                    || reserved.getCount() != plan.operations() * expected.getCount()) {
                return ArcaneCraftRequestResult.NO_INGREDIENTS;
            }
        }
        // Copies are stored so that later shrinking of the laser's slots does not touch the
        // caller's stacks.
        for (int slot = 0; slot < SLOT_ACCELERATION; slot++) {
            ItemStack reserved = slot < reservedGrid.size() ? reservedGrid.get(slot) : ItemStack.EMPTY;
            items.set(SLOT_RESERVED_START + slot, reserved.isEmpty() ? ItemStack.EMPTY : reserved.copy());
        }

        activePattern = requestedPattern;
        terminalAddress = requestedTerminalAddress;
        operationsRemaining = plan.operations();
        producedItems = plan.producedItems();
        processTicks = 0;
        processTotal = LaserCrafterTuning.craftTicks(installedAccelerationModules());
        returningReservation = false;
        terminalJobId = requestedTerminalJobId;
        terminalStepIndex = requestedTerminalStepIndex;
        retryPreparedStep = false;
        changedAndSync();
        return ArcaneCraftRequestResult.ACCEPTED;
    }

    /**
     * Only the owning terminal, naming the current job id, can cancel; any other call returns
     * false and changes nothing.
     */
    @Override
    public boolean cancelPreparedArcaneCraft(ArcaneGlobalBlockAddress requestedTerminalAddress,
                                             long requestedTerminalJobId) {
        if (!isPreparedArcaneCraft() || requestedTerminalAddress == null || terminalAddress == null
                || !terminalAddress.equals(requestedTerminalAddress) || terminalJobId != requestedTerminalJobId) {
            return false;
        }
        if (level instanceof ServerLevel serverLevel) {
            // Drop reserved and pending items at the laser and forget the job.
            for (int slot = SLOT_RESERVED_START; slot < SLOT_COUNT; slot++) {
                ItemStack stack = items.get(slot);
                if (!stack.isEmpty()) {
                    Containers.dropItemStack(serverLevel, worldPosition.getX() + 0.5,
                            worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5, stack.copy());
                    items.set(slot, ItemStack.EMPTY);
                }
            }
            clearJob();
            setActive(serverLevel, false);
        } else {
            returningReservation = true;
            retryPreparedStep = false;
        }
        changedAndSync();
        return true;
    }

    /**
     * Cycles through none plus each relative face; with N faces the value runs 0 to N and wraps
     * from N back to 0. Refused while busy.
     */
    public boolean cycleProcessTarget() {
        if (!canEditConfiguration()) {
            return false;
        }
        int choices = MachineRelativeFace.values().length + 1;
        processTargetFace = (processTargetFace + 1) % choices;
        changedAndSync();
        return true;
    }

    /**
     * Turns the stored face into a world direction using the block's FACING and queries the item
     * capability of the neighbour on the side that faces the laser. Returns null when unset or
     * when the chunk is not loaded.
     */
    @Nullable
    private ResourceHandler<ItemResource> processTarget(ServerLevel level) {
        if (processTargetFace <= 0 || processTargetFace > MachineRelativeFace.values().length) {
            return null;
        }
        Direction front = getBlockState().getValue(LaserCrafterBlock.FACING);
        Direction target = MachineRelativeFace.values()[processTargetFace - 1].toWorld(front);
        BlockPos destination = worldPosition.relative(target);
        if (!level.hasChunkAt(destination)) {
            return null;
        }
        return level.getCapability(Capabilities.Item.BLOCK, destination, target.getOpposite());
    }

    /**
     * Dispatches one operation of a processing pattern to the configured target inventory.
     */
    private void tickProcessing(ServerLevel level, ArcaneStorageTerminalBlockEntity terminal) {
        // Nothing happens while the terminal is not operational or once every operation has been
        // dispatched.
        if (!terminal.isOperational() || operationsRemaining <= 0) {
            return;
        }
        // A processing job without a prepared terminal link is cancelled and its reserved items
        // are returned.
        if (!isPreparedArcaneCraft()) {
            terminal.cancelPreparedAutocraftJob(terminalJobId);
            returningReservation = true;
            retryPreparedStep = false;
            changedAndSync();
            return;
        }
        // Without a target inventory the operation waits and is retried on the next tick.
        ResourceHandler<ItemResource> target = processTarget(level);
        if (target == null) {
            return;
        }
        try (Transaction transaction = Transaction.openRoot()) {
            // The terminal record and the item transfer commit or roll back together.
            if (!terminal.recordProcessDispatch(terminalJobId, terminalStepIndex, arcaneCrafterAddress(),
                    transaction)) {
                return;
            }
            if (!ArcaneProcessingTransfer.dispatch(
                    activePattern.ingredients(),
                    VanillaContainerWrapper.of(this), SLOT_RESERVED_START,
                    target, transaction)) {
                return;
            }
            // The snapshot is taken before the decrement, so a later rollback of this transaction
            // restores the counter.
            dispatchJournal.updateSnapshots(transaction);
            operationsRemaining--;
            transaction.commit();
        }
    }

    private boolean isPreparedArcaneCraft() {
        return terminalJobId > 0L && terminalStepIndex >= 0;
    }

    /**
     * Busy covers an active job, a pending return, and any item left in the reserved or pending
     * slots, even after the job fields are cleared.
     */
    public boolean isBusy() {
        return activePattern != null || returningReservation || hasReservedItems() || hasPendingItems();
    }

    /**
     * Returns null for indexes outside 0-8 and for stacks without pattern data.
     */
    public ArcanePatternData patternInSlot(int slot) {
        if (slot < SLOT_PATTERN_START || slot >= SLOT_PATTERN_END) {
            return null;
        }
        return items.get(slot).get(IndustrializedDataComponents.ARCANE_PATTERN_RECIPE.get());
    }

    /**
     * Returns the active pattern's ingredients, or an empty list when idle.
     */
    public List<ItemStack> visualIngredients() {
        return activePattern == null ? List.of() : activePattern.ingredients();
    }

    public ItemStack visualResult() {
        return activePattern == null ? ItemStack.EMPTY : activePattern.result();
    }

    /**
     * The module stack only counts if it is an acceleration module that supports the laser
     * crafter; its stack size is then converted by LaserCrafterTuning.
     */
    public int installedAccelerationModules() {
        ItemStack stack = items.get(SLOT_ACCELERATION);
        if (stack.getItem() instanceof MachineModuleItem module
                && module.type() == MachineModuleType.ACCELERATION
                && module.supports(MachineModuleTarget.LASER_CRAFTER)) {
            return LaserCrafterTuning.accelerationModules(stack.getCount());
        }
        return 0;
    }

    public ContainerData menuData() {
        return data;
    }

    /**
     * Patterns and modules can only be changed while nothing is reserved, pending or running.
     */
    public boolean canEditConfiguration() {
        return !isBusy();
    }

    /**
     * For a prepared job whose terminal is reachable, the job is cancelled there; non-prepared
     * jobs need no notice.
     */
    public void prepareForRemoval(ServerLevel level) {
        if (isPreparedArcaneCraft() && terminalAddress != null) {
            ArcaneStorageTerminalBlockEntity terminal = requestingTerminal(level, terminalAddress);
            if (terminal != null) {
                terminal.cancelPreparedAutocraftJob(terminalJobId);
            }
            return;
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // A job prepared by a terminal is cancelled there first; then patterns, reserved items and
        // pending output drop.
        if (level instanceof ServerLevel serverLevel) {
            prepareForRemoval(serverLevel);
        }
        super.preRemoveSideEffects(pos, state);
    }

    /**
     * Same filter as advertisedArcanePatterns, narrowed to one recipe id; it may return several
     * equal patterns when the same pattern sits in more than one slot.
     */
    private List<ArcanePatternData> validPatterns(ServerLevel level, ResourceKey<Recipe<?>> recipeId) {
        List<ArcanePatternData> matches = new java.util.ArrayList<>();
        for (int slot = SLOT_PATTERN_START; slot < SLOT_PATTERN_END; slot++) {
            ArcanePatternData pattern = patternInSlot(slot);
            if (pattern != null && recipeId.equals(pattern.recipeId()) && validPattern(level, pattern)) {
                matches.add(pattern);
            }
        }
        return List.copyOf(matches);
    }

    /**
     * Processing patterns skip recipe validation; crafting patterns must pass validatePattern.
     */
    private static boolean validPattern(ServerLevel level, ArcanePatternData pattern) {
        return pattern.isProcessing() || validatePattern(level, pattern) != null;
    }

    /**
     * Looks up the recipe by key, requires a plain crafting recipe the transfer planner supports,
     * matches it against the pattern's 3x3 grid and checks that the assembled stack equals the
     * stored result, count included.
     */
    @Nullable
    private static CraftingRecipe validatePattern(ServerLevel level, ArcanePatternData pattern) {
        RecipeHolder<?> holder = level.getServer().getRecipeManager().byKey(pattern.recipeId()).orElse(null);
        if (!(holder != null && holder.value() instanceof CraftingRecipe recipe)
                || recipe.getType() != RecipeType.CRAFTING
                || !ArcaneCraftingTransferPlanner.supports(recipe)) {
            return null;
        }
        CraftingInput input = CraftingInput.of(3, 3, pattern.ingredients());
        if (!recipe.matches(input, level)) {
            return null;
        }
        ItemStack assembled = recipe.assemble(input);
        return sameStack(assembled, pattern.result()) ? recipe : null;
    }

    /**
     * Each requirement is checked against the first storage entry with the same item and
     * components; an empty requirement list counts as not satisfiable.
     */
    private static boolean hasRequiredIngredients(ArcaneStorageTerminalBlockEntity terminal,
                                                  List<ArcaneCraftPlan.Requirement> requirements) {
        if (requirements.isEmpty()) {
            return false;
        }
        for (ArcaneCraftPlan.Requirement requirement : requirements) {
            ItemStack prototype = requirement.prototype();
            long available = 0L;
            // Stored stacks must match both item and components.
            for (ArcaneStorageOperations.StackEntry entry : terminal.storageEntries()) {
                if (samePrototype(prototype, entry.prototype())) {
                    available = entry.amount();
                    break;
                }
            }
            if (available < requirement.requiredItems()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Extracts exactly operations items for each non-empty cell; for example 4 operations take 4
     * of each ingredient. A short extraction is still placed in its slot so that the rollback can
     * return it.
     */
    private boolean reserveIngredients(ArcaneStorageTerminalBlockEntity terminal, ArcanePatternData pattern,
                                       int operations) {
        List<ItemStack> ingredients = pattern.ingredients();
        for (int slot = 0; slot < ingredients.size(); slot++) {
            ItemStack prototype = ingredients.get(slot);
            if (prototype.isEmpty()) {
                continue;
            }
            ItemStack extracted = terminal.extractFromStorage(prototype, operations);
            if (extracted.getCount() != operations) {
                if (!extracted.isEmpty()) {
                    items.set(SLOT_RESERVED_START + slot, extracted);
                }
                rollbackReserved(terminal);
                return false;
            }
            items.set(SLOT_RESERVED_START + slot, extracted);
        }
        return true;
    }

    /**
     * Sets returningReservation only if something is still held after the flush.
     */
    private void rollbackReserved(ArcaneStorageTerminalBlockEntity terminal) {
        // Whatever cannot be returned right away stays reserved and is returned on later ticks.
        flushReservations(terminal);
        returningReservation = hasReservedItems();
    }

    /**
     * Rebuilds one craft's 3x3 grid from the reserved slots, verifies it against the recipe and
     * the stored result, and only then consumes one item per cell and moves the result and
     * remainders into the pending slots.
     */
    private boolean completeOperation(ServerLevel level) {
        if (activePattern == null || hasPendingItems()) {
            return false;
        }
        CraftingRecipe recipe = validatePattern(level, activePattern);
        if (recipe == null) {
            return false;
        }
        List<ItemStack> oneCraft = new java.util.ArrayList<>(9);
        for (int slot = 0; slot < 9; slot++) {
            ItemStack expected = activePattern.ingredient(slot);
            ItemStack reserved = items.get(SLOT_RESERVED_START + slot);
            if (expected.isEmpty()) {
                oneCraft.add(ItemStack.EMPTY);
                continue;
            }
            if (reserved.isEmpty() || !samePrototype(expected, reserved)) {
                return false;
            }
            oneCraft.add(reserved.copyWithCount(1));
        }
        // The positioned input trims the empty border of the grid; left and top give the offset
        // needed to map remainders back.
        CraftingInput.Positioned positionedInput = CraftingInput.ofPositioned(3, 3, oneCraft);
        CraftingInput input = positionedInput.input();
        if (input.isEmpty() || !recipe.matches(input, level)) {
            return false;
        }
        ItemStack result = recipe.assemble(input);
        if (!sameStack(result, activePattern.result())) {
            return false;
        }
        List<ItemStack> remainders = recipe.getRemainingItems(input);
        // Remainders must line up one-to-one with the trimmed input, otherwise they cannot be
        // mapped back to grid cells.
        if (remainders.size() != input.size()) {
            return false;
        }
        List<ItemStack> expandedRemainders = new java.util.ArrayList<>(9);
        for (int slot = 0; slot < 9; slot++) {
            expandedRemainders.add(ItemStack.EMPTY);
        }
        for (int slot = 0; slot < remainders.size(); slot++) {
            int expandedSlot = LaserCrafterGridMapping.expandedSlot(
                    slot, input.width(), input.height(), positionedInput.left(), positionedInput.top());
            // A negative expanded slot means the mapping failed, and the craft is refused before
            // anything is consumed.
            if (expandedSlot < 0) {
                return false;
            }
            ItemStack remainder = remainders.get(slot);
            if (!remainder.isEmpty()) {
                // Map the remainder from the trimmed input back to its position in the 3x3 grid.
                expandedRemainders.set(expandedSlot, remainder.copy());
            }
        }

        // Reserved items are consumed only here, after every check has passed, so a failed check
        // leaves the reservation intact.
        for (int slot = 0; slot < 9; slot++) {
            ItemStack expected = activePattern.ingredient(slot);
            if (!expected.isEmpty()) {
                ItemStack reserved = items.get(SLOT_RESERVED_START + slot);
                reserved.shrink(1);
                if (reserved.isEmpty()) {
                    items.set(SLOT_RESERVED_START + slot, ItemStack.EMPTY);
                }
            }
        }
        result.onCraftedBySystem(level);
        // Writing slot 19 cannot overwrite anything, because the method returned early if any
        // pending slot was occupied.
        items.set(SLOT_PENDING_OUTPUT, result);
        for (int slot = 0; slot < expandedRemainders.size(); slot++) {
            ItemStack remainder = expandedRemainders.get(slot);
            if (!remainder.isEmpty()) {
                items.set(SLOT_PENDING_REMAINDER_START + slot, remainder.copy());
            }
        }
        operationsRemaining--;
        return true;
    }

    /**
     * Partial insertion is allowed: the stack shrinks by what the terminal accepted and the rest
     * is retried on later ticks. Returns whether anything moved.
     */
    private boolean flushPending(ArcaneStorageTerminalBlockEntity terminal) {
        boolean changed = false;
        for (int slot = SLOT_PENDING_OUTPUT; slot < SLOT_COUNT; slot++) {
            ItemStack stack = items.get(slot);
            if (!stack.isEmpty()) {
                // The main output of a prepared step goes to that step on the terminal, everything else to storage.
                int inserted = slot == SLOT_PENDING_OUTPUT && isPreparedArcaneCraft()
                        ? terminal.acceptPreparedAutocraftOutput(
                        terminalJobId,
                        terminalStepIndex,
                        arcaneCrafterAddress(),
                        stack)
                        : terminal.insertIntoStorage(stack, stack.getCount());
                if (inserted > 0) {
                    stack.shrink(inserted);
                    if (stack.isEmpty()) {
                        items.set(slot, ItemStack.EMPTY);
                    }
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * A prepared job hands its inputs back to its terminal step; any other job puts them back into
     * terminal storage. Accepted amounts are removed from the slots.
     */
    private boolean flushReservations(ArcaneStorageTerminalBlockEntity terminal) {
        boolean changed = false;
        for (int slot = SLOT_RESERVED_START; slot < SLOT_PENDING_OUTPUT; slot++) {
            ItemStack stack = items.get(slot);
            if (!stack.isEmpty()) {
                int inserted = isPreparedArcaneCraft()
                        ? terminal.returnPreparedAutocraftInput(
                        terminalJobId,
                        terminalStepIndex,
                        arcaneCrafterAddress(),
                        stack)
                        : terminal.insertIntoStorage(stack, stack.getCount());
                if (inserted > 0) {
                    stack.shrink(inserted);
                    if (stack.isEmpty()) {
                        items.set(slot, ItemStack.EMPTY);
                    }
                    changed = true;
                }
            }
        }
        return changed;
    }

    private boolean hasReservedItems() {
        return hasItems(SLOT_RESERVED_START, SLOT_PENDING_OUTPUT);
    }

    private boolean hasPendingItems() {
        return hasItems(SLOT_PENDING_OUTPUT, SLOT_COUNT);
    }

    /**
     * Checks the half-open slot range [start, end).
     */
    private boolean hasItems(int start, int end) {
        for (int slot = start; slot < end; slot++) {
            if (!items.get(slot).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rewrites the stored address for the current dimension before looking it up, and keeps the
     * rewritten value.
     */
    @Nullable
    private ArcaneStorageTerminalBlockEntity requestingTerminal(ServerLevel level) {
        if (terminalAddress == null) {
            return null;
        }
        terminalAddress = terminalAddress.migrateTo(level.dimension().identifier());
        return requestingTerminal(level, terminalAddress);
    }

    /**
     * Returns null when the dimension is not available, the chunk is not loaded, or the block
     * there is not a storage terminal.
     */
    @Nullable
    private static ArcaneStorageTerminalBlockEntity requestingTerminal(ServerLevel origin,
                                                                       ArcaneGlobalBlockAddress address) {
        ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, address.dimension());
        ServerLevel terminalLevel = origin.getServer().getLevel(dimension);
        if (terminalLevel == null || !terminalLevel.hasChunkAt(address.position())) {
            return null;
        }
        return terminalLevel.getBlockEntity(address.position()) instanceof ArcaneStorageTerminalBlockEntity terminal
                ? terminal
                : null;
    }

    /**
     * Resets every job field to its idle value but leaves all slots alone, so callers must empty
     * the reserved and pending slots first.
     */
    private void clearJob() {
        activePattern = null;
        terminalAddress = null;
        operationsRemaining = 0;
        producedItems = 0;
        processTicks = 0;
        processTotal = 0;
        returningReservation = false;
        terminalJobId = 0L;
        terminalStepIndex = -1;
        retryPreparedStep = false;
    }

    /**
     * Writes the block state only when the ACTIVE value actually changes, which avoids a block
     * update on every tick.
     */
    private void setActive(ServerLevel level, boolean active) {
        BlockState state = getBlockState();
        if (state.hasProperty(LaserCrafterBlock.ACTIVE)
                && state.getValue(LaserCrafterBlock.ACTIVE) != active) {
            level.setBlock(worldPosition, state.setValue(LaserCrafterBlock.ACTIVE, active), Block.UPDATE_ALL);
        }
    }

    /**
     * Marks the entity for saving and, on the server, sends a block update so clients receive the
     * data from getUpdateTag.
     */
    public void changedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Empty stacks never match, and counts are ignored; only the item and its components are
     * compared.
     */
    private static boolean samePrototype(ItemStack left, ItemStack right) {
        return !left.isEmpty() && !right.isEmpty() && ItemStack.isSameItemSameComponents(left, right);
    }

    /**
     * Like samePrototype, but the counts must also be equal.
     */
    private static boolean sameStack(ItemStack left, ItemStack right) {
        return samePrototype(left, right) && left.getCount() == right.getCount();
    }

    /**
     * Restores the job state with clamping, so that bad or older save data still yields consistent
     * fields.
     */
    @Override
    protected void loadAdditional(final ValueInput input) {
        super.loadAdditional(input);
        items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
        // Clamped to 0 through the face count, the same range cycleProcessTarget produces.
        processTargetFace = Math.max(0, Math.min(
                MachineRelativeFace.values().length, input.getIntOr("ProcessTargetFace", 0)));
        activePattern = input.read(ACTIVE_PATTERN_KEY, ArcanePatternData.CODEC).orElse(null);
        // Older saves stored only a block position behind a boolean flag; it is turned into a
        // legacy address.
        terminalAddress = input.read(TERMINAL_ADDRESS_KEY, ArcaneGlobalBlockAddress.CODEC).orElseGet(() ->
                input.getBooleanOr(LEGACY_HAS_TERMINAL_POSITION_KEY, false)
                        ? ArcaneGlobalBlockAddress.legacy(BlockPos.of(input.getLongOr(LEGACY_TERMINAL_POSITION_KEY, 0L)))
                        : null);
        operationsRemaining = Math.max(0, input.getIntOr(OPERATIONS_REMAINING_KEY, 0));
        producedItems = Math.max(0, Math.min(LaserCrafterTuning.MAX_CRAFT_BATCH_OUTPUT_ITEMS, input.getIntOr(PRODUCED_ITEMS_KEY, 0)));
        processTotal = Math.max(0, input.getIntOr(PROCESS_TOTAL_KEY, 0));
        // A running job saved without a total gets one from the current acceleration modules, so
        // it can still progress.
        if (activePattern != null && operationsRemaining > 0 && processTotal == 0) {
            processTotal = LaserCrafterTuning.craftTicks(installedAccelerationModules());
        }
        processTicks = Math.max(0, input.getIntOr(PROCESS_TICKS_KEY, 0));
        // Ticks stay below the total, so after loading at least one more paid tick is needed
        // before a craft completes.
        if (processTotal > 0) {
            processTicks = Math.min(processTicks, processTotal - 1);
        }
        returningReservation = input.getBooleanOr(RETURNING_RESERVATION_KEY, false);
        terminalJobId = Math.max(0L, input.getLongOr(TERMINAL_JOB_ID_KEY, 0L));
        terminalStepIndex = input.getIntOr(TERMINAL_STEP_INDEX_KEY, -1);
        retryPreparedStep = input.getBooleanOr(RETRY_PREPARED_STEP_KEY, false);
        if (terminalJobId <= 0L || terminalStepIndex < 0) {
            // An incomplete job link is treated as no prepared job at all.
            terminalJobId = 0L;
            terminalStepIndex = -1;
            retryPreparedStep = false;
        }
        // Reserved items without a job are flagged for return, so the tick loop hands them back.
        if (activePattern == null && hasReservedItems()) {
            returningReservation = true;
        }
    }

    @Override
    protected void saveAdditional(final ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        output.putInt("ProcessTargetFace", processTargetFace);
        output.storeNullable(ACTIVE_PATTERN_KEY, ArcanePatternData.CODEC, activePattern);
        output.storeNullable(TERMINAL_ADDRESS_KEY, ArcaneGlobalBlockAddress.CODEC, terminalAddress);
        output.putInt(OPERATIONS_REMAINING_KEY, operationsRemaining);
        output.putInt(PRODUCED_ITEMS_KEY, producedItems);
        output.putInt(PROCESS_TICKS_KEY, processTicks);
        output.putInt(PROCESS_TOTAL_KEY, processTotal);
        output.putBoolean(RETURNING_RESERVATION_KEY, returningReservation);
        output.putLong(TERMINAL_JOB_ID_KEY, terminalJobId);
        output.putInt(TERMINAL_STEP_INDEX_KEY, terminalStepIndex);
        output.putBoolean(RETRY_PREPARED_STEP_KEY, retryPreparedStep);
    }

    /**
     * Clients receive the same custom data that saveAdditional writes.
     */
    @Override
    public CompoundTag getUpdateTag(final HolderLookup.Provider registries) {
        return this.saveCustomOnly(registries);
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("block.arcane_realms_industrialized.laser_crafter");
    }

    @Override
    protected AbstractContainerMenu createMenu(final int containerId, final Inventory inventory) {
        return new LaserCrafterMenu(containerId, inventory, this, data,
                ContainerLevelAccess.create(this.level, this.worldPosition));
    }

    @Override
    public int getContainerSize() {
        return SLOT_COUNT;
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(final NonNullList<ItemStack> items) {
        this.items = items;
    }

    /**
     * Only pattern items in slots 0-8 and laser-compatible acceleration modules in slot 9 are
     * accepted, and only while idle; reserved and pending slots never accept items.
     */
    @Override
    public boolean canPlaceItem(final int index, final ItemStack stack) {
        if (stack.isEmpty() || index < SLOT_PATTERN_START || index > SLOT_ACCELERATION || isBusy()) {
            return false;
        }
        if (index < SLOT_PATTERN_END) {
            return stack.getItem() instanceof ArcanePatternItem;
        }
        return stack.getItem() instanceof MachineModuleItem module
                && module.type() == MachineModuleType.ACCELERATION
                && module.supports(MachineModuleTarget.LASER_CRAFTER);
    }

    /**
     * Menu view onto the live fields; each get call recomputes its value.
     */
    private final class LaserCrafterData implements ContainerData {
        @Override
        public int get(final int index) {
            return switch (index) {
                case DATA_PROGRESS -> processTicks;
                case DATA_TOTAL -> processTotal;
                case DATA_OPERATIONS_REMAINING -> operationsRemaining;
                case DATA_PRODUCED_ITEMS -> producedItems;
                case DATA_ACCELERATION -> installedAccelerationModules();
                // Processing jobs report no extra energy, matching serverTick, which never charges
                // energy for them.
                case DATA_EXTRA_ENERGY -> activePattern != null && activePattern.isProcessing()
                        ? 0
                        : LaserCrafterTuning.extraEnergyPerTick(producedItems, installedAccelerationModules());
                case DATA_BUSY -> isBusy() ? 1 : 0;
                case DATA_PROCESS_TARGET -> processTargetFace;
                case DATA_PROCESSING -> activePattern != null && activePattern.isProcessing() ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(final int index, final int value) {
            // Server-owned synchronized values only.
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    }
}
