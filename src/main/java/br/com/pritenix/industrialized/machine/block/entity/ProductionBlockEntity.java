/*
 * Runs one production station: it holds the station's items, an energy buffer and, on lava
 * stations, a one-slot lava tank, and it works through one recipe at a time. Each server tick,
 * serverTick registers the machine with ArcaneEndpointIndex and builds a Plan from the first
 * matching station recipe, or from an ore tag source on lava stations. It then draws energy for
 * that tick and, once progress reaches the total, consumes the inputs and lava and merges the
 * result into the output slot. The recipe key or metal string is saved so progress can resume
 * after a reload. Per-face modes in MachineSideConfiguration gate energy and item access, and a
 * read-only ContainerData mirrors the state to the menu. Client updates are throttled, and
 * animationProgress fills the gaps between them.
 */
package br.com.pritenix.industrialized.machine.block.entity;

import br.com.pritenix.industrialized.machine.MachineConnectionMode;
import br.com.pritenix.industrialized.machine.MachineOverclockTuning;
import br.com.pritenix.industrialized.machine.MachineRelativeFace;
import br.com.pritenix.industrialized.machine.MachineSideConfiguration;
import br.com.pritenix.industrialized.machine.MagmaticPurifierTuning;
import br.com.pritenix.industrialized.machine.ProductionStation;
import br.com.pritenix.industrialized.machine.arcane.ArcaneEndpointIndex;
import br.com.pritenix.industrialized.machine.arcane.ArcaneEndpointType;
import br.com.pritenix.industrialized.machine.arcane.NeoForgeArcaneEndpoint;
import br.com.pritenix.industrialized.machine.block.ProductionBlock;
import br.com.pritenix.industrialized.machine.menu.ProductionMenu;
import br.com.pritenix.industrialized.machine.module.MachineModuleInventoryRules;
import br.com.pritenix.industrialized.machine.module.MachineModuleTuning;
import br.com.pritenix.industrialized.machine.module.MachineModuleType;
import br.com.pritenix.industrialized.machine.purifier.PurifiedOres;
import br.com.pritenix.industrialized.machine.registry.ProductionRegistries;
import br.com.pritenix.industrialized.recipe.ProductionInput;
import br.com.pritenix.industrialized.recipe.ProductionRecipe;

import java.util.Collection;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidStacksResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.WorldlyContainerWrapper;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

/**
 * Shared inventory implementation for the production stations. Inputs occupy
 * {@code 0..inputs-1}; the tool slot is kept apart from those recipe inputs and
 * the result has its own output slot. The {@link NeoForgeArcaneEndpoint}
 * contract supplies energy, item input/output and fluid input views; energy and
 * item views are restricted by a persisted relative-face mode.
 */
public final class ProductionBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer,
    NeoForgeArcaneEndpoint {
    /** The client panel needs energy, cycle state, side modes and lava level. */
    public static final int DATA_ENERGY = 0, DATA_PROGRESS = 1, DATA_TOTAL = 2, DATA_ENERGY_PER_TICK = 3,
            DATA_CAPACITY = 4, DATA_WORKING = 5, DATA_OVERCLOCK = 6, DATA_COOLDOWN = 7,
            DATA_COOLDOWN_TOTAL = 8, DATA_ENERGY_SIDE_START = 9, DATA_ITEM_SIDE_START = 15,
            DATA_LAVA = 21, DATA_LAVA_CAPACITY = 22, DATA_COUNT = 23;

    /**
     * The station fixes the slot count, the number of inputs, the tool, module and output slot
     * indices, lava use and which recipes apply.
     */
    private final ProductionStation station;
    /**
     * Replaced wholesale by loadAdditional and setItems. Slots 0..inputs-1 line up index for index
     * with the recipe consumption array, and they are shrunk in place when an operation completes.
     */
    private NonNullList<ItemStack> items;
    /**
     * Counts working ticks toward total. It only advances on a tick where the full energy cost was
     * drawn.
     */
    private int progress;
    private int total;
    /**
     * Energy drawn per working tick for the current plan. It is recomputed every tick from the
     * modules and overclock, and zeroed by resetProcess.
     */
    private int cost;
    private boolean overclockEnabled;
    /**
     * Working ticks spent while overclocked, capped at 1200. startOverclockCooldown turns this
     * count into cooldownTicks.
     */
    private int overclockWorkTicks;
    private int cooldownTicks;
    /**
     * Starting length of the current cooldown, kept only so the panel can show a ratio. It is
     * reset to zero when the cooldown runs out.
     */
    private int cooldownTotal;
    /**
     * Modes are stored per relative face; front() converts a world direction into them.
     */
    private final MachineSideConfiguration sides = new MachineSideConfiguration();
    /**
     * Caches one view per world direction. Each view reads its mode on every call, so cached views
     * stay correct after rotation or reconfiguration.
     */
    private final Map<Direction, EnergyHandler> energyViews = new EnumMap<>(Direction.class);
    // Identity is stored in order to preserve progress across reloads without
    // serializing volatile recipe entries between datapack reloads.
    private @Nullable ResourceKey<Recipe<?>> processingRecipe;
    /**
     * Compared by reference so that a recipe redefined under the same id restarts progress. It is
     * null after loading, so the first tick accepts any definition with the saved id.
     */
    private @Nullable ProductionRecipe processingDefinition;
    /**
     * Identity of an ore-fallback plan, such as "ore:" plus the metal. serverTick keeps exactly
     * one of this field and processingRecipe set.
     */
    private @Nullable String processingMetal;
    // Lava stations resynchronize the client when the visible stacks or the
    // lava level change.
    private int visibleState;
    // The recipe manager creates a new collection when data is reloaded, so a
    // reference comparison is enough to know when the cache must be rebuilt.
    private @Nullable Collection<RecipeHolder<?>> recipeSource;
    /**
     * Sorted by id string so the first-match order in plan() is the same on every rebuild.
     */
    private List<RecipeHolder<ProductionRecipe>> recipeCache = List.of();
    /**
     * Set in loadAdditional, which on the client also runs for each block update packet.
     * animationProgress therefore measures the time since the last sync.
     */
    private long progressSyncTick;
    /**
     * One WorldlyContainerWrapper per world direction, reused for later lookups.
     */
    private final Map<Direction, ResourceHandler<ItemResource>> views = new EnumMap<>(Direction.class);
    private final SimpleEnergyHandler energy = new SimpleEnergyHandler(ProductionStation.ENERGY_CAPACITY,
            ProductionStation.ENERGY_TRANSFER, ProductionStation.ENERGY_CAPACITY) {
        // Marks the block entity dirty so the new energy level is saved.
        @Override protected void onEnergyChanged(int previousAmount) { setChanged(); }
    };
    // Modifications notify the block entity once the root transaction commits.
    private final net.neoforged.neoforge.transfer.transaction.RootCommitJournal inventoryJournal =
            new net.neoforged.neoforge.transfer.transaction.RootCommitJournal(() -> {
                // Runs once per committed root transaction that touched the inventory, not once
                // per transferred slot.
                setChanged();
                if (level != null) {
                    // Refreshes comparators that read this inventory.
                    level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
                }
            });
    /**
     * Single tank of LAVA_CAPACITY that accepts only lava.
     */
    private final FluidStacksResourceHandler lava = new FluidStacksResourceHandler(1, MagmaticPurifierTuning.LAVA_CAPACITY) {
        @Override public boolean isValid(int index, FluidResource resource) { return resource.is(Fluids.LAVA); }
        @Override protected void onContentsChanged(int index, FluidStack previousContents) { setChanged(); }
    };
    // Automation can add fuel but never empty the lava tank.
    private final ResourceHandler<FluidResource> lavaInput = new ResourceHandler<>() {
        @Override public int size() { return 1; }
        @Override public FluidResource getResource(int index) { return lava.getResource(index); }
        @Override public long getAmountAsLong(int index) { return lava.getAmountAsLong(index); }
        @Override public long getCapacityAsLong(int index, FluidResource resource) {
            return lava.getCapacityAsLong(index, resource);
        }
        @Override public boolean isValid(int index, FluidResource resource) { return lava.isValid(index, resource); }
        @Override public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
            return lava.insert(index, resource, amount, transaction);
        }
        @Override public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
            // Always moves nothing, so pipes can fill the tank but never take lava out.
            return 0;
        }
    };
    /**
     * Read-only mirror for the menu; set ignores writes. Ids 9..14 and 15..20 map id minus the
     * start to a MachineRelativeFace ordinal. For example, id 17 reads the item mode of the face
     * at index 2.
     */
    private final ContainerData data = new ContainerData() {
        @Override public int get(int id) {
            if (id >= DATA_ENERGY_SIDE_START && id < DATA_ITEM_SIDE_START) {
                // Returns the mode's ordinal, which the panel decodes back into a
                // MachineConnectionMode.
                return sides.energy(MachineRelativeFace.values()[id - DATA_ENERGY_SIDE_START]).ordinal();
            }
            if (id >= DATA_ITEM_SIDE_START && id < DATA_LAVA) {
                return sides.items(MachineRelativeFace.values()[id - DATA_ITEM_SIDE_START]).ordinal();
            }
            return switch (id) {
                case DATA_ENERGY -> energy.getAmountAsInt();
                case DATA_PROGRESS -> progress;
                case DATA_TOTAL -> total;
                case DATA_ENERGY_PER_TICK -> cost;
                case DATA_CAPACITY -> ProductionStation.ENERGY_CAPACITY;
                // Reads the ACTIVE block state property, which serverTick keeps in step with
                // whether the last tick worked.
                case DATA_WORKING -> getBlockState().getValue(ProductionBlock.ACTIVE) ? 1 : 0;
                case DATA_OVERCLOCK -> overclockEnabled ? 1 : 0;
                case DATA_COOLDOWN -> cooldownTicks;
                case DATA_COOLDOWN_TOTAL -> cooldownTotal;
                case DATA_LAVA -> lavaAmount();
                // A capacity of 0 tells the panel the station has no tank.
                case DATA_LAVA_CAPACITY -> station.usesLava() ? MagmaticPurifierTuning.LAVA_CAPACITY : 0;
                default -> 0;
            };
        }
        @Override public void set(int id, int value) {}
        @Override public int getCount() { return DATA_COUNT; }
    };

    public ProductionBlockEntity(final ProductionStation station, final BlockPos position, final BlockState state) {
        // The block entity type is looked up per station, so each station has its own registered
        // type.
        super(ProductionRegistries.ENTITIES.get(station).get(), position, state);
        this.station = station;
        this.items = NonNullList.withSize(station.slots(), ItemStack.EMPTY);
        // Energy enters through every face; items enter through every face and
        // leave through the bottom.
        for (final MachineRelativeFace face : MachineRelativeFace.values()) {
            // These defaults stand until loadAdditional overrides them. A saved face missing from
            // the data keeps these values.
            sides.setEnergy(face, MachineConnectionMode.INPUT);
            sides.setItems(face, face == MachineRelativeFace.BOTTOM
                    ? MachineConnectionMode.OUTPUT : MachineConnectionMode.INPUT);
        }
    }

    public ProductionStation station() { return station; }
    public int progress() { return progress; }
    public int total() { return total; }

    /**
     * Returns the local renderer progress without modifying the progress
     * synchronized by the server; it estimates only the elapsed fraction within
     * the 10-tick interval between synchronizations.
     */
    public float animationProgress(final float partialTicks) {
        // Without a level, or while inactive, the last synced progress is shown as is.
        if (level == null || !getBlockState().getValue(ProductionBlock.ACTIVE)) return progress;
        // The estimate never reaches total. Example: progress 40, total 100, last sync 4 ticks
        // ago, partialTicks 0.5 gives 44.5. Elapsed time is clamped to 10, so a late sync stalls
        // the bar at progress + 10, capped at 99.
        final int maximum = Math.max(0, total - 1);
        final float elapsed = Math.clamp((level.getGameTime() - progressSyncTick) + partialTicks, 0F, 10F);
        return Math.min(maximum, progress + elapsed);
    }

    public net.minecraft.world.inventory.ContainerData dataAccess() { return data; }

    /** Facing that the side configuration is relative to. */
    private Direction front() { return getBlockState().getValue(ProductionBlock.FACING); }

    /**
     * Converts a world side into the relative face configured for the current facing.
     */
    private MachineConnectionMode itemMode(final Direction side) { return sides.items(front(), side); }

    public EnergyHandler energyFor(@Nullable final Direction side) {
        // A null side gets a fresh view in BOTH mode. It is not cached, because the EnumMap cannot
        // hold a null key.
        if (side == null) return new SidedEnergyView(null);
        return energyViews.computeIfAbsent(side, SidedEnergyView::new);
    }

    /** Face-specific energy capability that enforces the selected mode. */
    private final class SidedEnergyView implements EnergyHandler {
        private final @Nullable Direction side;

        private SidedEnergyView(@Nullable final Direction side) { this.side = side; }

        private MachineConnectionMode mode() {
            // Unsided access is treated as BOTH; sided access follows the configured mode for that
            // face.
            return side == null ? MachineConnectionMode.BOTH : sides.energy(front(), side);
        }

        @Override public long getAmountAsLong() { return energy.getAmountAsLong(); }

        @Override public long getCapacityAsLong() { return energy.getCapacityAsLong(); }

        @Override public int insert(final int amount, final TransactionContext transaction) {
            // The face mode is checked on each call, so changing a mode takes effect on views
            // already handed out.
            return mode().allowsInput() ? energy.insert(amount, transaction) : 0;
        }

        @Override public int extract(final int amount, final TransactionContext transaction) {
            // Output through a face is limited to 512 per call.
            return mode().allowsOutput() ? energy.extract(Math.min(amount, ProductionStation.ENERGY_TRANSFER), transaction) : 0;
        }
    }

    public @Nullable ResourceHandler<FluidResource> fluidsFor(@Nullable final Direction side) {
        // The same insert-only handler is returned for every side, including null. Stations
        // without lava expose no fluid handler.
        return station.usesLava() ? lavaInput : null;
    }

    /** Lava amount in the tank, zero for stations without one. */
    public int lavaAmount() { return station.usesLava() ? lava.getAmountAsInt(0) : 0; }

    /**
     * Slot 0 is the stack shown by the renderer and fed to ore fallback matching.
     */
    public ItemStack visibleInput() { return items.get(0); }
    public ItemStack visibleOutput() { return items.get(station.outputSlot()); }

    public ResourceHandler<ItemResource> itemsFor(@Nullable final Direction side) {
        // A null side gets no item handler, so unsided automation cannot reach the inventory.
        if (side == null) return null;
        // The wrapper routes access through getSlotsForFace and the canPlace/canTake checks for
        // that direction.
        return views.computeIfAbsent(side, direction -> new WorldlyContainerWrapper(this, direction));
    }

    public ProductionInput input() {
        // The input list is a subList view over the live items, not a copy. Stations without a
        // tool pass EMPTY.
        return new ProductionInput(items.subList(0, station.inputs()),
                station.hasTool() ? items.get(station.toolSlot()) : ItemStack.EMPTY);
    }

    @SuppressWarnings("unchecked")
    public List<RecipeHolder<ProductionRecipe>> recipes() {
        // Recipes are only read on the server; the client always gets an empty list.
        if (!(level instanceof ServerLevel server)) return List.of();
        final Collection<RecipeHolder<?>> source = server.recipeAccess().getRecipes();
        // The recipe manager replaces its collection on reload, so an identical reference means
        // the cache is current.
        if (source == recipeSource) return recipeCache;
        recipeSource = source;
        recipeCache = source.stream()
                .filter(holder -> holder.value() instanceof ProductionRecipe recipe && recipe.station() == station)
                .map(holder -> (RecipeHolder<ProductionRecipe>) holder)
                .sorted(Comparator.comparing(holder -> holder.id().identifier().toString()))
                .toList();
        return recipeCache;
    }

    /**
     * Counts installed modules of one type across the station's two module slots.
     */
    public int installedModuleCount(final MachineModuleType type) {
        return MachineModuleInventoryRules.installedCount(this, station.firstModuleSlot(),
                station.secondModuleSlot(), type);
    }

    private void startOverclockCooldown() {
        // The cooldown length depends on how long the machine ran overclocked. The work counter
        // then restarts from zero.
        cooldownTicks = MachineOverclockTuning.cooldownTicks(overclockWorkTicks);
        cooldownTotal = cooldownTicks;
        overclockWorkTicks = 0;
        setChanged();
    }

    /**
     * Button ids: 3 toggles overclock, 10..15 cycle one face's energy mode, 16 disables all energy
     * faces, 20..25 cycle one face's item mode, and 26 disables all item faces. Any other id
     * returns false.
     */
    public boolean handleButton(final int id) {
        if (id == 3) {
            // Overclock can only be toggled between operations. While a cooldown runs, it can be
            // switched off but not back on.
            if (progress > 0 || (cooldownTicks > 0 && !overclockEnabled)) return false;
            // Switching off after overclocked work starts a cooldown before the toggle flips.
            if (overclockEnabled && overclockWorkTicks > 0) startOverclockCooldown();
            overclockEnabled = !overclockEnabled;
            // Enabling starts a fresh count so earlier work does not lengthen the next cooldown.
            if (overclockEnabled) overclockWorkTicks = 0;
        } else if (id == 16) {
            sides.disableAllEnergy();
        } else if (id == 26) {
            sides.disableAllItems();
        } else if (id >= 10 && id < 16) {
            sides.cycleEnergy(MachineRelativeFace.values()[id - 10]);
        } else if (id >= 20 && id < 26) {
            sides.cycleItems(MachineRelativeFace.values()[id - 20]);
        } else {
            return false;
        }
        setChanged();
        if (level != null && !level.isClientSide()) {
            // Pushes the new side modes to clients through the update tag.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
        return true;
    }

    private void resetProcess() {
        // Clears the cycle and its identity, so the next plan always starts from zero.
        cost = total = progress = 0;
        processingRecipe = null;
        processingDefinition = null;
        processingMetal = null;
    }

    /**
     * A holder of null marks an ore fallback plan. Consumption holds one count per input slot and
     * is empty when the recipe cannot supply one, which serverTick treats as no work.
     */
    private record Plan(String identity, @Nullable RecipeHolder<ProductionRecipe> holder, int ticks, int energyPerTick,
            Optional<int[]> consumption, ItemStack result) {}

    /**
     * Matches the station's recipes first; lava stations then fall back to ore
     * and raw-metal sources from other mods.
     */
    private @Nullable Plan plan(final Level level) {
        final ProductionInput input = input();
        // The first matching recipe in sorted id order wins.
        for (final RecipeHolder<ProductionRecipe> holder : recipes()) {
            if (holder.value().matches(input, level)) {
                final ProductionRecipe recipe = holder.value();
                return new Plan(holder.id().identifier().toString(), holder, recipe.ticks(),
                        recipe.energyPerTick(), recipe.consumption(input), recipe.resultStack());
            }
        }
        // Only lava stations fall back to ore tag sources.
        if (!station.usesLava()) return null;
        final ItemStack source = items.get(0);
        // Only slot 0 is checked. The source must hold at least inputCount items, and the plan
        // consumes that many from slot 0 only, since its array has length 1.
        return PurifiedOres.tagSource(source)
                .filter(found -> source.getCount() >= found.inputCount())
                .map(found -> new Plan((found.raw() ? "raw:" : "ore:") + found.metal(), null,
                        MagmaticPurifierTuning.PROCESSING_TICKS, MagmaticPurifierTuning.ENERGY_PER_TICK, Optional.of(new int[] {found.inputCount()}),
                        PurifiedOres.lumps(found)))
                .orElse(null);
    }

    public static void serverTick(final Level level, final BlockPos position, BlockState state,
            final ProductionBlockEntity machine) {
        if (!(level instanceof ServerLevel server)) return;
        // Registration is repeated every server tick.
        ArcaneEndpointIndex.register(server, machine);
        final Plan plan = machine.plan(level);
        boolean working = false;
        // Kept to detect any progress change this tick, which decides whether to save and sync.
        final int startedProgress = machine.progress;
        // A cooldown blocks all processing but keeps progress. Because working stays false, the
        // machine shows as inactive until the cooldown ends.
        if (machine.cooldownTicks > 0) {
            machine.cooldownTicks--;
            if (machine.cooldownTicks == 0) machine.cooldownTotal = 0;
            machine.setChanged();
        } else if (plan == null) {
            // Losing the plan after overclocked work starts the cooldown before the cycle is
            // cleared.
            if (machine.overclockWorkTicks > 0) machine.startOverclockCooldown();
            machine.resetProcess();
        } else {
            final RecipeHolder<ProductionRecipe> holder = plan.holder();
            // A recipe plan continues if the saved id matches and the definition is unchanged or
            // unknown after a load. An ore plan continues if its identity string matches.
            final boolean continuing = holder != null
                    ? holder.id().equals(machine.processingRecipe)
                        && (machine.processingDefinition == null
                            || machine.processingDefinition == holder.value())
                    : plan.identity().equals(machine.processingMetal);
            // Switching to a different recipe or metal discards partial progress.
            if (!continuing) machine.progress = 0;
            machine.processingRecipe = holder == null ? null : holder.id();
            machine.processingDefinition = holder == null ? null : holder.value();
            machine.processingMetal = holder == null ? plan.identity() : null;

            final int acceleration = machine.installedModuleCount(MachineModuleType.ACCELERATION);
            final int efficiency = machine.installedModuleCount(MachineModuleType.EFFICIENCY);
            // The duration depends on the base ticks, overclock and acceleration modules, so it
            // can change mid-cycle.
            final int requiredTicks = MachineModuleTuning.processingTicks(
                    plan.ticks(), machine.overclockEnabled, acceleration);
            if (machine.total != requiredTicks) {
                // When the duration changes, the old and new totals are passed so existing
                // progress carries over into the new scale.
                machine.progress = MachineModuleTuning.rescaleProgress(
                        machine.progress, machine.total, requiredTicks);
            }
            machine.total = requiredTicks;
            // The per-tick cost also accounts for efficiency modules, and is recomputed every tick
            // like the duration.
            machine.cost = MachineModuleTuning.processorEnergyPerTick(plan.energyPerTick(),
                    machine.overclockEnabled, acceleration, efficiency);

            final java.util.Optional<int[]> consumption = plan.consumption();
            final ItemStack result = plan.result();
            // Stations without lava always count as fuelled. Lava stations need at least one
            // operation's worth in the tank.
            final boolean hasFuel = !machine.station.usesLava() || machine.lavaAmount() >= MagmaticPurifierTuning.LAVA_PER_OPERATION;
            if (consumption.isEmpty()) {
                // The recipe matched, but its consumption could not be worked out, so the cycle is
                // held at zero.
                machine.progress = 0;
            } else if (hasFuel && machine.acceptsOutput(result) && machine.energy.getAmountAsInt() >= machine.cost) {
                try (var transaction = net.neoforged.neoforge.transfer.transaction.Transaction.openRoot()) {
                    // The transaction commits only if the full cost was drawn. Otherwise it closes
                    // uncommitted and nothing is taken.
                    working = machine.energy.extract(machine.cost, transaction) == machine.cost;
                    if (working) transaction.commit();
                }
                if (working && machine.overclockEnabled) {
                    // The counter grows by one per working overclocked tick and stops at 1200, the
                    // same bound loadAdditional clamps to.
                    machine.overclockWorkTicks = Math.min(
                            1200,
                            machine.overclockWorkTicks + 1);
                }
                // Completion happens on the working tick where progress reaches total.
                if (working && ++machine.progress >= machine.total) {
                    final int[] used = consumption.get();
                    // used[i] shrinks slot i, which relies on inputs starting at slot 0.
                    for (int i = 0; i < used.length; i++) machine.items.get(i).shrink(used[i]);
                    if (machine.station.usesLava()) {
                        try (var transaction = net.neoforged.neoforge.transfer.transaction.Transaction.openRoot()) {
                            // Removes one operation's lava, which hasFuel confirmed is present.
                            machine.lava.extract(0, FluidResource.of(Fluids.LAVA),
                                    MagmaticPurifierTuning.LAVA_PER_OPERATION, transaction);
                            transaction.commit();
                        }
                    }
                    final ItemStack output = machine.items.get(machine.station.outputSlot());
                    // acceptsOutput already checked that the result fits, so merging cannot
                    // overfill the slot. An empty slot gets a copy so the plan's stack is not
                    // shared.
                    if (output.isEmpty()) machine.items.set(machine.station.outputSlot(), result.copy());
                    else output.grow(result.getCount());
                    machine.progress = 0;
                    // The inventory changed outside a transaction, so comparators are refreshed
                    // here directly.
                    server.updateNeighbourForOutputSignal(position, state.getBlock());
                    server.playSound(null, position, switch (machine.station) {
                        case MECHANICAL_PRESS -> SoundEvents.ANVIL_USE;
                        case MAGMATIC_PURIFIER -> SoundEvents.LAVA_EXTINGUISH;
                        default -> SoundEvents.SMITHING_TABLE_USE;
                    }, SoundSource.BLOCKS, 0.35F, 1F);
                }
            }
        }
        // ACTIVE follows whether this tick actually worked, so a tick without energy or room turns
        // it off.
        final boolean activeChanged = state.getValue(ProductionBlock.ACTIVE) != working;
        if (activeChanged) {
            state = state.setValue(ProductionBlock.ACTIVE, working);
            server.setBlock(position, state, Block.UPDATE_ALL);
            // Tall stations copy the new state to the upper half, but only when that block is
            // still this block type.
            if (machine.station.tall() && server.getBlockState(position.above()).is(state.getBlock())) {
                server.setBlock(position.above(), state.setValue(ProductionBlock.HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
            }
        }

        boolean configurationChanged = false;
        if (machine.station.usesLava()) {
            // Dividing lava by 500 means the level only triggers a resync when it crosses a
            // multiple of 500. For example, 1499 gives 2 and 1500 gives 3. Changes to the visible
            // stacks trigger it too.
            final int stateToken = Objects.hash(ItemStack.hashItemAndComponents(machine.visibleInput()),
                    machine.visibleInput().getCount(), ItemStack.hashItemAndComponents(machine.visibleOutput()),
                    machine.visibleOutput().getCount(), machine.lavaAmount() / 500);
            configurationChanged = stateToken != machine.visibleState;
            machine.visibleState = stateToken;
        }
        // The visible-state sync runs even when nothing else changed this tick.
        if (configurationChanged) server.sendBlockUpdated(position, state, state, Block.UPDATE_CLIENTS);
        if (working || startedProgress != machine.progress || activeChanged) {
            machine.setChanged();
            // The client estimates visible progress from elapsed game time, so
            // syncing every 10 ticks is sufficient and keeps block update load low.
            if (activeChanged || machine.progress == 0 || server.getGameTime() % 10 == 0) {
                server.sendBlockUpdated(position, state, state, Block.UPDATE_CLIENTS);
            }
        }
    }

    /**
     * An empty result is never accepted. The result must fit both the container limit and the
     * item's own stack size. A present stack must be the same item with the same components, and
     * the combined count must fit. Example: 60 present plus 8 with a limit of 64 gives 68 and is
     * refused.
     */
    private boolean acceptsOutput(final ItemStack result) {
        final ItemStack present = items.get(station.outputSlot());
        return !result.isEmpty() && result.getCount() <= Math.min(getMaxStackSize(result), result.getMaxStackSize())
                && (present.isEmpty() || ItemStack.isSameItemSameComponents(present, result)
                && present.getCount() + result.getCount() <= Math.min(getMaxStackSize(result),
                        result.getMaxStackSize()));
    }

    @Override
    public boolean canPlaceItem(final int slot, final ItemStack stack) {
        // Module slots are checked first with their own placement rules, before the output-slot
        // bound below.
        if (slot == station.firstModuleSlot() || slot == station.secondModuleSlot()) {
            return MachineModuleInventoryRules.canPlace(this, slot, station.firstModuleSlot(),
                    station.secondModuleSlot(), -1, station.moduleTarget(), stack);
        }
        // Empty stacks are refused. So is any other slot at or past the output slot, which
        // includes the output slot itself.
        if (stack.isEmpty() || slot < 0 || slot >= station.outputSlot()) return false;
        // recipes() is empty off the server, so the client accepts any stack here instead of
        // refusing everything.
        if (!(level instanceof ServerLevel)) return true;
        // Ore sources from other mods have no recipe, so they are accepted directly.
        if (station.usesLava() && PurifiedOres.tagSource(stack).isPresent()) return true;
        final List<RecipeHolder<ProductionRecipe>> recipes = recipes();
        // The tool slot accepts any stack that matches some station recipe's tool.
        if (station.hasTool() && slot == station.toolSlot()) {
            return recipes.stream().anyMatch(holder -> holder.value().tool().orElseThrow().test(stack));
        }
        // An input slot accepts any ingredient of any station recipe, whatever slot position that
        // ingredient uses.
        return recipes.stream().anyMatch(holder -> holder.value().ingredients().stream()
                .anyMatch(ingredient -> ingredient.ingredient().test(stack)));
    }

    @Override public int[] getSlotsForFace(final Direction side) {
        // INPUT exposes every slot below the output slot. BOTH also adds the output slot.
        return switch (itemMode(side)) {
            case DISABLED -> new int[0];
            case INPUT -> IntStream.range(0, station.outputSlot()).toArray();
            case OUTPUT -> new int[] {station.outputSlot()};
            case BOTH -> IntStream.rangeClosed(0, station.outputSlot()).toArray();
        };
    }

    @Override public boolean canPlaceItemThroughFace(final int slot, final ItemStack stack, @Nullable final Direction side) {
        // A null face has no configured side mode, so insertion through it is refused.
        return side != null && itemMode(side).allowsInput()
                && slot < station.outputSlot() && canPlaceItem(slot, stack);
    }

    @Override public boolean canTakeItemThroughFace(final int slot, final ItemStack stack, final Direction side) {
        // Extraction through a face is limited to the output slot and needs a face mode that
        // allows output.
        return itemMode(side).allowsOutput() && slot == station.outputSlot();
    }

    @Override public int getContainerSize() { return station.slots(); }
    @Override protected NonNullList<ItemStack> getItems() { return items; }
    @Override protected void setItems(final NonNullList<ItemStack> stored) { items = stored; }

    /**
     * Each transfer records a snapshot in the journal, so one commit sends a single change
     * notification, however many slots moved.
     */
    public void onTransfer(final int slot, final int amount,
            final net.neoforged.neoforge.transfer.transaction.TransactionContext transaction) {
        inventoryJournal.updateSnapshots(transaction);
    }

    /**
     * The translation key is built from the station id.
     */
    @Override protected Component getDefaultName() { return Component.translatable("block.arcane_realms_industrialized." + station.id()); }

    @Override
    protected AbstractContainerMenu createMenu(final int id, final Inventory inventory) {
        // The menu receives this container and the live data view, so the panel reads current
        // values without copies.
        return new ProductionMenu(station, id, inventory, this, data,
                net.minecraft.world.inventory.ContainerLevelAccess.create(level, worldPosition));
    }

    @Override protected void saveAdditional(final ValueOutput output) {
        // The side modes are saved per relative face ordinal, so they keep their meaning if the
        // block is rotated. processingDefinition is not saved.
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        output.putInt("Energy", energy.getAmountAsInt());
        output.putInt("Progress", progress);
        output.putInt("Total", total);
        output.storeNullable("ProcessingRecipe", Recipe.KEY_CODEC, processingRecipe);
        if (processingMetal != null) output.putString("ProcessingMetal", processingMetal);
        // Only lava stations write a tank.
        if (station.usesLava()) lava.serialize(output.child("Lava"));
        output.putBoolean("Overclock", overclockEnabled);
        output.putInt("OverclockWorkTicks", overclockWorkTicks);
        output.putInt("Cooldown", cooldownTicks);
        output.putInt("CooldownTotal", cooldownTotal);
        for (final MachineRelativeFace face : MachineRelativeFace.values()) {
            output.putInt("EnergySide" + face.ordinal(), sides.energy(face).ordinal());
            output.putInt("ItemSide" + face.ordinal(), sides.items(face).ordinal());
        }
    }

    @Override protected void loadAdditional(final ValueInput input) {
        super.loadAdditional(input);
        // Starts from a fresh list so slots missing from the saved data end up empty.
        items = NonNullList.withSize(station.slots(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
        energy.set(Math.clamp(input.getIntOr("Energy", 0), 0, ProductionStation.ENERGY_CAPACITY));
        // Saved values are clamped. Progress stays below total, so a saved total of 0 gives
        // progress 0.
        total = Math.clamp(input.getIntOr("Total", 0), 0, 12_000);
        progress = Math.clamp(input.getIntOr("Progress", 0), 0, Math.max(0, total - 1));
        // Only the recipe key is restored. The definition is resolved again on the next tick.
        processingRecipe = input.read("ProcessingRecipe", Recipe.KEY_CODEC).orElse(null);
        processingMetal = input.getString("ProcessingMetal").orElse(null);
        if (station.usesLava()) lava.deserialize(input.childOrEmpty("Lava"));
        overclockEnabled = input.getBooleanOr("Overclock", false);
        overclockWorkTicks = Math.clamp(input.getIntOr("OverclockWorkTicks", 0), 0,
                1200);
        cooldownTicks = Math.clamp(input.getIntOr("Cooldown", 0), 0,
                MachineOverclockTuning.MAX_COOLDOWN_TICKS);
        // A missing cooldown total defaults to the current cooldown, and it is never below it.
        cooldownTotal = Math.clamp(input.getIntOr("CooldownTotal", cooldownTicks), cooldownTicks,
                MachineOverclockTuning.MAX_COOLDOWN_TICKS);
        for (final MachineRelativeFace face : MachineRelativeFace.values()) {
            // Unknown ordinals are resolved by byOrdinal. Missing keys keep the constructor
            // defaults.
            sides.setEnergy(face, MachineConnectionMode.byOrdinal(input.getIntOr("EnergySide" + face.ordinal(),
                    sides.energy(face).ordinal())));
            sides.setItems(face, MachineConnectionMode.byOrdinal(input.getIntOr("ItemSide" + face.ordinal(),
                    sides.items(face).ordinal())));
        }
        // Cleared so continuing in serverTick accepts whatever definition currently has the saved
        // id.
        processingDefinition = null;
        // Restarts the client-side animation clock whenever state is loaded or synced.
        progressSyncTick = level == null ? 0 : level.getGameTime();
    }

    /**
     * The update tag carries all custom state, including items, energy, progress and side modes.
     */
    @Override public CompoundTag getUpdateTag(final HolderLookup.Provider registries) { return saveCustomOnly(registries); }
    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }

    @Override
    public BlockPos arcaneEndpointPosition() { return worldPosition; }

    @Override
    public boolean isArcaneEndpointLoaded() {
        // The endpoint counts as loaded only while it has a level, its chunk is present and it is
        // not removed.
        return level != null && level.hasChunkAt(worldPosition) && !isRemoved();
    }

    @Override
    public ArcaneEndpointType arcaneEndpointType() { return ArcaneEndpointType.byName(station.id()); }

    @Override
    public Direction arcaneWorldFace(final MachineRelativeFace face) {
        // Converts a relative face using the current FACING block state.
        return face.toWorld(getBlockState().getValue(ProductionBlock.FACING));
    }

    @Override
    public EnergyHandler arcaneEnergy(final MachineRelativeFace face) {
        // Goes through the same cached sided views, so face modes also apply to arcane links.
        return energyFor(arcaneWorldFace(face));
    }

    @Override
    public ResourceHandler<ItemResource> arcaneItemInput(final MachineRelativeFace face) {
        // Input and output share one wrapper per face. The face's item mode decides which way
        // items can move.
        return itemsFor(arcaneWorldFace(face));
    }

    @Override
    public ResourceHandler<ItemResource> arcaneItemOutput(final MachineRelativeFace face) {
        return itemsFor(arcaneWorldFace(face));
    }
}
