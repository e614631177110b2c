/*
 * Runs a crusher machine: six item slots, an energy buffer and recipe progress, driven by
 * serverTick. Each server tick looks up a crushing recipe for the input stack and spends a fixed
 * amount of energy to advance progress. When progress reaches the total, finishRecipe moves the
 * result to the output and may add a beneficiation byproduct. Overclock is toggled through
 * handleButton; the ticks it works are counted and turned into a cooldown when the run ends.
 * Per-face energy and item modes reach other code through cached direction views, the
 * WorldlyContainer face rules and the arcane endpoint methods. State reaches saves through
 * saveAdditional, the open menu through CrusherData, and clients through the update tag.
 */
package br.com.pritenix.industrialized.machine.block.entity;

import br.com.pritenix.industrialized.machine.CrusherTuning;
import br.com.pritenix.industrialized.machine.MachineConnectionMode;
import br.com.pritenix.industrialized.machine.MachineOverclockTuning;
import br.com.pritenix.industrialized.machine.MachineRelativeFace;
import br.com.pritenix.industrialized.machine.MachineSideConfiguration;
import br.com.pritenix.industrialized.machine.arcane.ArcaneEndpointIndex;
import br.com.pritenix.industrialized.machine.arcane.ArcaneEndpointType;
import br.com.pritenix.industrialized.machine.arcane.NeoForgeArcaneEndpoint;
import br.com.pritenix.industrialized.machine.block.CrusherBlock;
import br.com.pritenix.industrialized.machine.menu.CrusherMenu;
import br.com.pritenix.industrialized.machine.module.MachineModuleInventoryRules;
import br.com.pritenix.industrialized.machine.module.MachineModuleTarget;
import br.com.pritenix.industrialized.machine.module.MachineModuleType;
import br.com.pritenix.industrialized.machine.registry.TechnologyBlockEntities;
import br.com.pritenix.industrialized.recipe.CrusherRecipe;
import br.com.pritenix.industrialized.recipe.MachineRecipes;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.WorldlyContainerWrapper;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

public final class CrusherBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer, NeoForgeArcaneEndpoint {
    /**
     * Slot layout: 0 is the recipe input and 1 the main output. Slots 2 and 3 hold general
     * modules, 4 holds the specialization module, and 5 receives beneficiation byproducts.
     */
    public static final int SLOT_INPUT = 0;
    public static final int SLOT_OUTPUT = 1;
    public static final int SLOT_FIRST_MODULE = 2;
    public static final int SLOT_SECOND_MODULE = 3;
    public static final int SLOT_SPECIALIZATION = 4;
    public static final int SLOT_BENEFICIATION_OUTPUT = 5;
    public static final int SLOT_COUNT = 6;

    /**
     * Menu data indices. Slots 0 to 8 are scalar values. Indices 9 to 14 hold the energy mode
     * ordinal and 15 to 20 the item mode ordinal for each relative face, so DATA_COUNT 21 = 15 + 6
     * assumes six relative faces.
     */
    public static final int DATA_ENERGY = 0;
    public static final int DATA_CAPACITY = 1;
    public static final int DATA_PROGRESS = 2;
    public static final int DATA_TOTAL = 3;
    public static final int DATA_WORKING = 4;
    public static final int DATA_ENERGY_PER_TICK = 5;
    public static final int DATA_OVERCLOCK = 6;
    public static final int DATA_COOLDOWN = 7;
    public static final int DATA_COOLDOWN_TOTAL = 8;
    public static final int DATA_ENERGY_SIDE_START = 9;
    public static final int DATA_ITEM_SIDE_START = 15;
    public static final int DATA_COUNT = 21;

    /**
     * Keys for saved and synced data. Both side prefixes get a face ordinal appended, so the first
     * face's energy mode is stored under "EnergySide0".
     */
    private static final String ENERGY_KEY = "Energy";
    private static final String PROCESS_TICKS_KEY = "ProcessTicks";
    private static final String PROCESS_TOTAL_KEY = "ProcessTotal";
    private static final String PROCESS_RECIPE_KEY = "ProcessRecipe";
    private static final String OVERCLOCK_KEY = "OverclockEnabled";
    private static final String OVERCLOCK_WORK_TICKS_KEY = "OverclockWorkTicks";
    private static final String COOLDOWN_TICKS_KEY = "CooldownTicks";
    private static final String COOLDOWN_TOTAL_KEY = "CooldownTotal";
    private static final String BENEFICIATION_KEY = "BeneficiationOperations";
    private static final String ENERGY_SIDE_PREFIX = "EnergySide";
    private static final String ITEM_SIDE_PREFIX = "ItemSide";

    /**
     * Returned directly by getSlotsForFace and shared by every crusher, so callers must not write
     * into these arrays.
     */
    private static final int[] NO_SLOTS = new int[0];
    private static final int[] INPUT_SLOT = new int[]{SLOT_INPUT};
    private static final int[] OUTPUT_SLOT = new int[]{SLOT_OUTPUT, SLOT_BENEFICIATION_OUTPUT};
    private static final int[] BOTH_SLOTS = new int[]{SLOT_INPUT, SLOT_OUTPUT, SLOT_BENEFICIATION_OUTPUT};

    /**
     * Replaced wholesale on load and through setItems, so other code should not keep a reference
     * to the old list.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
    private final MachineSideConfiguration sides = new MachineSideConfiguration();
    /**
     * Lazily filled, one view per world direction. A view looks up its side mode on every call, so
     * cached views follow later reconfiguration and block rotation.
     */
    private final Map<Direction, EnergyHandler> energyViews = new EnumMap<>(Direction.class);
    private final Map<Direction, ResourceHandler<ItemResource>> itemViews = new EnumMap<>(Direction.class);
    /**
     * Cached recipe lookup, used both by the tick and by canPlaceItem.
     */
    private final RecipeManager.CachedCheck<SingleRecipeInput, CrusherRecipe> recipeCheck =
            RecipeManager.createCheck(MachineRecipes.CRUSHING.get());
    /**
     * Capacity and both external transfer limits come from CrusherTuning. Every change to the
     * stored amount marks the block entity dirty.
     */
    private final SimpleEnergyHandler energy = new SimpleEnergyHandler(
            CrusherTuning.CAPACITY,
            CrusherTuning.MAX_EXTERNAL_TRANSFER,
            CrusherTuning.MAX_EXTERNAL_TRANSFER
    ) {
        @Override
        protected void onEnergyChanged(int previousAmount) {
            setChanged();
        }
    };
    private final ContainerData data = new CrusherData();

    /**
     * processTicks counts energy-paid ticks toward processTotal. Both are zero while nothing can
     * be crafted.
     */
    private int processTicks;
    private int processTotal;
    /**
     * Key of the recipe the current progress belongs to, null when idle. A different key found on
     * a tick restarts progress from zero.
     */
    @Nullable
    private ResourceKey<Recipe<?>> processingRecipe;
    /**
     * overclockWorkTicks counts only ticks that did work with overclock on; startOverclockCooldown
     * converts that count into a cooldown.
     */
    private boolean overclockEnabled;
    private int overclockWorkTicks;
    /**
     * cooldownTicks counts down once per tick and blocks all processing. cooldownTotal keeps the
     * starting length for the menu and is cleared when the countdown reaches zero.
     */
    private int cooldownTicks;
    private int cooldownTotal;
    /** Crushes done with Mineral Beneficiation since its last byproduct. */
    private int beneficiationOperations;
    /**
     * Client-only animation state. Long.MIN_VALUE marks that no game time has been sampled yet.
     */
    private long clientWheelSampleTick = Long.MIN_VALUE;
    private float clientWheelTicks;

    public CrusherBlockEntity(BlockPos pos, BlockState state) {
        super(TechnologyBlockEntities.CRUSHER.get(), pos, state);
        // Defaults are applied before any load, so loadAdditional can fall back to them for side
        // keys a save lacks.
        initializeDefaultSides();
    }

    /**
     * Energy is accepted on every face. Items go in through back, left, right and top and come out
     * through the bottom, and any other face stays DISABLED.
     */
    private void initializeDefaultSides() {
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            sides.setEnergy(face, MachineConnectionMode.INPUT);
            sides.setItems(face, MachineConnectionMode.DISABLED);
        }
        sides.setItems(MachineRelativeFace.BACK, MachineConnectionMode.INPUT);
        sides.setItems(MachineRelativeFace.LEFT, MachineConnectionMode.INPUT);
        sides.setItems(MachineRelativeFace.RIGHT, MachineConnectionMode.INPUT);
        sides.setItems(MachineRelativeFace.TOP, MachineConnectionMode.INPUT);
        sides.setItems(MachineRelativeFace.BOTTOM, MachineConnectionMode.OUTPUT);
    }

    public static void serverTick(
            Level level,
            BlockPos pos,
            BlockState state,
            CrusherBlockEntity crusher
    ) {
        // Only the server advances the machine. Client ticks do nothing here.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // Re-registered on every server tick so the arcane endpoint index keeps seeing this
        // crusher while it is loaded.
        ArcaneEndpointIndex.register(serverLevel, crusher);

        ItemStack ingredient = crusher.items.get(SLOT_INPUT);
        // The recipe is null when the input is empty or matches no crushing recipe.
        RecipeHolder<CrusherRecipe> recipe = ingredient.isEmpty()
                ? null
                : crusher.recipeCheck.getRecipeFor(new SingleRecipeInput(ingredient), serverLevel).orElse(null);
        boolean working = false;
        boolean changed = false;

        // Three exclusive branches. A cooldown pauses all work but keeps progress; no recipe ends
        // any overclock run and clears progress; otherwise the machine tries to work. For example,
        // with cooldownTotal 40 the machine idles for 40 ticks, then cooldownTotal returns to 0.
        if (crusher.cooldownTicks > 0) {
            crusher.cooldownTicks--;
            if (crusher.cooldownTicks == 0) {
                crusher.cooldownTotal = 0;
            }
            changed = true;
        } else if (recipe == null) {
            // Losing the recipe ends an overclocked run, so the ticks worked so far become a
            // cooldown.
            if (crusher.overclockWorkTicks > 0) {
                crusher.startOverclockCooldown();
                changed = true;
            }
            // Fields are reset only when something is set, so an idle machine does not mark itself
            // changed on every tick.
            if (crusher.processTicks != 0 || crusher.processTotal != 0 || crusher.processingRecipe != null) {
                crusher.processTicks = 0;
                crusher.processTotal = 0;
                crusher.processingRecipe = null;
                changed = true;
            }
        } else {
            // The total is recomputed every tick, so adding or removing acceleration modules or
            // toggling overclock takes effect on the item in progress.
            int acceleration = crusher.installedModuleCount(MachineModuleType.ACCELERATION);
            int total = CrusherTuning.processingTicks(crusher.overclockEnabled, acceleration);
            // A new recipe, or none in progress yet, restarts progress with the current total.
            if (!recipe.id().equals(crusher.processingRecipe)) {
                crusher.processTicks = 0;
                crusher.processTotal = total;
                crusher.processingRecipe = recipe.id();
                changed = true;
            }
            // When the total shrinks, progress is clamped to one below it so the item still needs
            // a paid tick to finish. Progress 150 with a new total of 100 becomes 99 and finishes
            // on the next working tick.
            if (crusher.processTotal != total) {
                crusher.processTotal = total;
                crusher.processTicks = Math.min(crusher.processTicks, crusher.processTotal - 1);
                changed = true;
            }

            SingleRecipeInput input = new SingleRecipeInput(ingredient);
            // The result is assembled every tick only to check that the output has room.
            // finishRecipe stores it when the total is reached.
            ItemStack result = recipe.value().assemble(input);
            int energyPerTick = crusher.energyPerTick();
            // Work needs room for the whole result and the full per-tick cost already stored. A
            // machine short of energy keeps its progress but does not advance.
            if (crusher.canAcceptResult(result) && crusher.storedEnergy() >= energyPerTick) {
                if (crusher.extractInternal(energyPerTick) == energyPerTick) {
                    crusher.processTicks++;
                    if (crusher.overclockEnabled) {
                        crusher.overclockWorkTicks++;
                    }
                    working = true;
                    changed = true;
                    // Only processTicks resets. processingRecipe stays set, so the next input of
                    // the same recipe continues without another reset.
                    if (crusher.processTicks >= crusher.processTotal) {
                        crusher.finishRecipe(result, recipe.value());
                        crusher.processTicks = 0;
                    }
                }
            }
        }

        // The ACTIVE block state follows whether energy was spent this tick. UPDATE_ALL updates
        // neighbours and clients, and the save is marked dirty as well.
        if (state.getValue(CrusherBlock.ACTIVE) != working) {
            state = state.setValue(CrusherBlock.ACTIVE, working);
            serverLevel.setBlock(pos, state, Block.UPDATE_ALL);
            changed = true;
        }
        // Dirty marking happens once at the end, whichever branches changed state.
        if (changed) {
            setChanged(serverLevel, pos, state);
        }
    }

    /**
     * Returns a client-side wheel angle input that advances only while ACTIVE is true. Game time
     * elapsed since the last call is added when active, and the sample tick always moves on, so
     * time spent inactive is dropped. Example: sampled at 100, called at 103 while active, three
     * ticks are added and partialTicks is added on top. With no level, the stored value is
     * returned unchanged.
     */
    public float wheelAnimationTime(float partialTicks) {
        if (level == null) {
            return this.clientWheelTicks;
        }
        long gameTime = level.getGameTime();
        if (this.clientWheelSampleTick == Long.MIN_VALUE) {
            this.clientWheelSampleTick = gameTime;
        }
        long elapsed = Math.max(0L, gameTime - this.clientWheelSampleTick);
        boolean active = getBlockState().hasProperty(CrusherBlock.ACTIVE)
                && getBlockState().getValue(CrusherBlock.ACTIVE);
        if (active && elapsed > 0L) {
            this.clientWheelTicks += elapsed;
        }
        this.clientWheelSampleTick = gameTime;
        return active ? this.clientWheelTicks + partialTicks : this.clientWheelTicks;
    }

    /**
     * Checks only the main output slot, never the byproduct slot. The limit is the lower of the
     * container limit and the item's own stack size, so with a limit of 64, 60 + 2 fits and 63 + 2
     * does not. An empty result never fits.
     */
    private boolean canAcceptResult(ItemStack result) {
        if (result.isEmpty()) {
            return false;
        }
        ItemStack current = items.get(SLOT_OUTPUT);
        if (current.isEmpty()) {
            return true;
        }
        if (!ItemStack.isSameItemSameComponents(current, result)) {
            return false;
        }
        int limit = Math.min(getMaxStackSize(result), result.getMaxStackSize());
        return current.getCount() + result.getCount() <= limit;
    }

    /**
     * Counts modules of the given type across the two general module slots.
     */
    private int installedModuleCount(MachineModuleType type) {
        return MachineModuleInventoryRules.installedCount(this, SLOT_FIRST_MODULE, SLOT_SECOND_MODULE, type);
    }

    /**
     * Recomputed on each call from overclock and both module counts, so the menu value and the
     * amount the tick charges match.
     */
    private int energyPerTick() {
        return CrusherTuning.energyPerTick(overclockEnabled,
                installedModuleCount(MachineModuleType.ACCELERATION), installedModuleCount(MachineModuleType.EFFICIENCY));
    }

    /**
     * Beneficiation depends only on the item in the specialization slot, checked by its module
     * type.
     */
    private boolean beneficiationInstalled() {
        ItemStack specialization = items.get(SLOT_SPECIALIZATION);
        return specialization.getItem() instanceof br.com.pritenix.industrialized.machine.module.MachineModuleItem module
                && module.type() == MachineModuleType.MINERAL_BENEFICIATION;
    }

    /**
     * Called only after canAcceptResult passed, so merging into a non-empty output cannot exceed
     * the stack limit. Exactly one input item is consumed per result.
     */
    private void finishRecipe(ItemStack result, CrusherRecipe recipe) {
        ItemStack output = items.get(SLOT_OUTPUT);
        if (output.isEmpty()) {
            items.set(SLOT_OUTPUT, result.copy());
        } else {
            output.grow(result.getCount());
        }
        items.get(SLOT_INPUT).shrink(1);
        // With Mineral Beneficiation, every beneficiationOperations crushes of a recipe with a
        // byproduct add one byproduct, kept back while its slot has no room.
        ItemStack byproduct = recipe.beneficiationResult();
        // One counter is shared by all recipes. When the byproduct slot has no room, the counter
        // is not reset and stays at or above the threshold, so each later crush retries. With a
        // threshold of 3, the counter goes 1, 2, 3, and the third crush adds the byproduct and
        // resets it to 0.
        if (beneficiationInstalled() && !byproduct.isEmpty() && recipe.beneficiationOperations() > 0
                && ++beneficiationOperations >= recipe.beneficiationOperations()) {
            ItemStack stored = items.get(SLOT_BENEFICIATION_OUTPUT);
            if (stored.isEmpty()) {
                items.set(SLOT_BENEFICIATION_OUTPUT, byproduct);
                beneficiationOperations = 0;
            } else if (ItemStack.isSameItemSameComponents(stored, byproduct)
                    && stored.getCount() + byproduct.getCount() <= stored.getMaxStackSize()) {
                stored.grow(byproduct.getCount());
                beneficiationOperations = 0;
            }
        }
        // Comparators are notified because slot contents changed, and the sound plays only where a
        // level exists.
        if (level != null) {
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
            level.playSound(null, worldPosition, SoundEvents.GRINDSTONE_USE, SoundSource.BLOCKS, 0.55F, 0.85F);
        }
    }

    /**
     * Runs in its own root transaction and commits only when something was extracted. A zero
     * result closes the transaction without committing, so it is rolled back.
     */
    private int extractInternal(int amount) {
        try (Transaction transaction = Transaction.openRoot()) {
            int extracted = energy.extract(amount, transaction);
            if (extracted > 0) {
                transaction.commit();
            }
            return extracted;
        }
    }

    private int storedEnergy() {
        return energy.getAmountAsInt();
    }

    /**
     * A null direction gets a new, uncached view that allows both directions regardless of side
     * settings. Real directions share a cached view that reads the configured mode at each call.
     */
    @Nullable
    public EnergyHandler energyFor(@Nullable Direction direction) {
        if (direction == null) {
            return new SidedEnergyView(null, MachineConnectionMode.BOTH);
        }
        return energyViews.computeIfAbsent(direction, side -> new SidedEnergyView(side, null));
    }

    /**
     * No item handler is offered for a null direction. Each wrapper delegates to this container's
     * face rules, so it also follows the current side configuration.
     */
    @Nullable
    public ResourceHandler<ItemResource> itemsFor(@Nullable Direction direction) {
        if (direction == null) {
            return null;
        }
        return itemViews.computeIfAbsent(direction, side -> new WorldlyContainerWrapper(this, side));
    }

    /**
     * Falls back to NORTH when the state lacks FACING, so side lookups still have a reference
     * direction.
     */
    private Direction front() {
        BlockState state = getBlockState();
        return state.hasProperty(CrusherBlock.FACING) ? state.getValue(CrusherBlock.FACING) : Direction.NORTH;
    }

    /**
     * Converts a world side to a relative face using the current front before reading the
     * configured mode.
     */
    private MachineConnectionMode energyMode(Direction worldSide) {
        return sides.energy(front(), worldSide);
    }

    private MachineConnectionMode itemMode(Direction worldSide) {
        return sides.items(front(), worldSide);
    }

    public ContainerData dataAccess() {
        return data;
    }

    /**
     * Work ticks are always cleared. A cooldown is set only when overclock is on and some
     * overclocked work was counted, and its length comes from MachineOverclockTuning.
     */
    private void startOverclockCooldown() {
        if (overclockEnabled && overclockWorkTicks > 0) {
            cooldownTotal = MachineOverclockTuning.cooldownTicks(overclockWorkTicks);
            cooldownTicks = cooldownTotal;
            overclockWorkTicks = 0;
        } else {
            overclockWorkTicks = 0;
        }
    }

    /**
     * Button 3 toggles overclock, 10 to 15 cycle the energy mode of relative face 0 to 5, 16
     * disables all energy sides, 20 to 25 cycle item modes, and 26 disables all item sides. Other
     * IDs return false without syncing. The toggle is refused while any progress exists, or while
     * a cooldown runs with overclock off, so overclock cannot be re-enabled during its cooldown;
     * turning it off is still allowed then.
     */
    public boolean handleButton(Player player, int buttonId) {
        if (buttonId == 3) {
            if (processTicks > 0 || cooldownTicks > 0 && !overclockEnabled) {
                return false;
            }
            // Turning overclock off after overclocked work starts the cooldown before the flag
            // flips.
            if (overclockEnabled && overclockWorkTicks > 0) {
                startOverclockCooldown();
            }
            overclockEnabled = !overclockEnabled;
            // A new overclocked run starts its work count from zero.
            if (overclockEnabled) {
                overclockWorkTicks = 0;
            }
        } else if (buttonId == 16) {
            sides.disableAllEnergy();
        } else if (buttonId == 26) {
            sides.disableAllItems();
        } else if (buttonId >= 10 && buttonId < 16) {
            sides.cycleEnergy(MachineRelativeFace.values()[buttonId - 10]);
        } else if (buttonId >= 20 && buttonId < 26) {
            sides.cycleItems(MachineRelativeFace.values()[buttonId - 20]);
        } else {
            return false;
        }
        changedAndSync();
        return true;
    }

    /**
     * Marks the entity dirty and, on the server only, resends the block entity to clients.
     */
    private void changedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            BlockState state = getBlockState();
            // UPDATE_CLIENTS pushes the new side configuration to clients through the update tag, without
            // a neighbour update.
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Loaded values are clamped. Energy is clamped to 0 to CAPACITY, counters to zero or more, and
     * progress to below a positive total, so saved progress 200 with total 100 loads as 99.
     * cooldownTotal is never below cooldownTicks. Side keys that are absent keep the current
     * configuration, which is the constructor default on a fresh entity.
     */
    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
        energy.set((int) Math.max(0L, Math.min(CrusherTuning.CAPACITY, input.getLongOr(ENERGY_KEY, 0L))));
        processTicks = Math.max(0, input.getIntOr(PROCESS_TICKS_KEY, 0));
        processTotal = Math.max(0, input.getIntOr(PROCESS_TOTAL_KEY, 0));
        processingRecipe = input.read(PROCESS_RECIPE_KEY, Recipe.KEY_CODEC).orElse(null);
        overclockEnabled = input.getBooleanOr(OVERCLOCK_KEY, false);
        overclockWorkTicks = Math.max(0, input.getIntOr(OVERCLOCK_WORK_TICKS_KEY, 0));
        cooldownTicks = Math.max(0, input.getIntOr(COOLDOWN_TICKS_KEY, 0));
        cooldownTotal = Math.max(cooldownTicks, input.getIntOr(COOLDOWN_TOTAL_KEY, cooldownTicks));
        beneficiationOperations = Math.max(0, input.getIntOr(BENEFICIATION_KEY, 0));
        if (processTotal > 0) {
            processTicks = Math.min(processTicks, processTotal - 1);
        }
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            sides.setEnergy(face, MachineConnectionMode.byOrdinal(input.getIntOr(
                    ENERGY_SIDE_PREFIX + face.ordinal(),
                    sides.energy(face).ordinal()
            )));
            sides.setItems(face, MachineConnectionMode.byOrdinal(input.getIntOr(
                    ITEM_SIDE_PREFIX + face.ordinal(),
                    sides.items(face).ordinal()
            )));
        }
    }

    /**
     * Writes the same keys loadAdditional reads. Energy is stored as a long, and each face's modes
     * are stored by ordinal.
     */
    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        output.putLong(ENERGY_KEY, storedEnergy());
        output.putInt(PROCESS_TICKS_KEY, processTicks);
        output.putInt(PROCESS_TOTAL_KEY, processTotal);
        output.storeNullable(PROCESS_RECIPE_KEY, Recipe.KEY_CODEC, processingRecipe);
        output.putBoolean(OVERCLOCK_KEY, overclockEnabled);
        output.putInt(OVERCLOCK_WORK_TICKS_KEY, overclockWorkTicks);
        output.putInt(COOLDOWN_TICKS_KEY, cooldownTicks);
        output.putInt(COOLDOWN_TOTAL_KEY, cooldownTotal);
        output.putInt(BENEFICIATION_KEY, beneficiationOperations);
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            output.putInt(ENERGY_SIDE_PREFIX + face.ordinal(), sides.energy(face).ordinal());
            output.putInt(ITEM_SIDE_PREFIX + face.ordinal(), sides.items(face).ordinal());
        }
    }

    /**
     * Clients receive the full custom data, including progress and side modes, through the same
     * saveAdditional path.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("block.arcane_realms_industrialized.crusher");
    }

    /**
     * The menu gets the live CrusherData, so it reads values straight from this block entity.
     */
    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new CrusherMenu(containerId, inventory, this, data, ContainerLevelAccess.create(level, worldPosition));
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
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    /**
     * Module slots defer to the shared module rules for crusher targets, and every output slot
     * refuses manual placement. The input slot takes only non-empty stacks. Without a server
     * level, for example on the client, any such stack is accepted; on the server a crushing
     * recipe must exist.
     */
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        if (slot == SLOT_FIRST_MODULE || slot == SLOT_SECOND_MODULE || slot == SLOT_SPECIALIZATION) {
            return MachineModuleInventoryRules.canPlace(this, slot, SLOT_FIRST_MODULE, SLOT_SECOND_MODULE,
                    SLOT_SPECIALIZATION, MachineModuleTarget.CRUSHER, stack);
        }
        if (slot != SLOT_INPUT || stack.isEmpty()) {
            return false;
        }
        return !(level instanceof ServerLevel serverLevel)
                || recipeCheck.getRecipeFor(new SingleRecipeInput(stack), serverLevel).isPresent();
    }

    /**
     * The switch covers all four modes, so every face maps to one of the shared slot arrays.
     */
    @Override
    public int[] getSlotsForFace(Direction direction) {
        return switch (itemMode(direction)) {
            case DISABLED -> NO_SLOTS;
            case INPUT -> INPUT_SLOT;
            case OUTPUT -> OUTPUT_SLOT;
            case BOTH -> BOTH_SLOTS;
        };
    }

    /**
     * Insertion needs a real direction whose mode allows input, and only the input slot with a
     * stack that has a recipe qualifies.
     */
    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction direction) {
        return direction != null && itemMode(direction).allowsInput() && slot == SLOT_INPUT && canPlaceItem(slot, stack);
    }

    /**
     * Only the two output slots can be extracted, and only through faces whose mode allows output.
     */
    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) {
        return itemMode(direction).allowsOutput() && (slot == SLOT_OUTPUT || slot == SLOT_BENEFICIATION_OUTPUT);
    }

    @Override
    public BlockPos arcaneEndpointPosition() {
        return worldPosition;
    }

    /**
     * Loaded means the entity has a level, its chunk is present and it has not been removed.
     */
    @Override
    public boolean isArcaneEndpointLoaded() {
        return level != null && level.hasChunkAt(worldPosition) && !isRemoved();
    }

    @Override
    public ArcaneEndpointType arcaneEndpointType() {
        return ArcaneEndpointType.CRUSHER;
    }

    /**
     * Translates a relative face with the current front, so it follows the block's rotation.
     */
    @Override
    public Direction arcaneWorldFace(MachineRelativeFace face) {
        return face.toWorld(front());
    }

    @Override
    public EnergyHandler arcaneEnergy(MachineRelativeFace face) {
        return energyFor(arcaneWorldFace(face));
    }

    /**
     * Input and output use the same side handler; which slots can be reached in each direction
     * comes from the face rules above.
     */
    @Override
    public ResourceHandler<ItemResource> arcaneItemInput(MachineRelativeFace face) {
        return itemsFor(arcaneWorldFace(face));
    }

    @Override
    public ResourceHandler<ItemResource> arcaneItemOutput(MachineRelativeFace face) {
        return itemsFor(arcaneWorldFace(face));
    }

    /**
     * Energy access filtered by a side mode. fixedMode, when set, overrides the configured mode of
     * worldSide.
     */
    private final class SidedEnergyView implements EnergyHandler {
        @Nullable
        private final Direction worldSide;
        @Nullable
        private final MachineConnectionMode fixedMode;

        private SidedEnergyView(@Nullable Direction worldSide, @Nullable MachineConnectionMode fixedMode) {
            this.worldSide = worldSide;
            this.fixedMode = fixedMode;
        }

        private MachineConnectionMode mode() {
            return fixedMode != null ? fixedMode : energyMode(worldSide);
        }

        @Override
        public int insert(int maxAmount, TransactionContext transaction) {
            return mode().allowsInput() ? energy.insert(maxAmount, transaction) : 0;
        }

        @Override
        public int extract(int maxAmount, TransactionContext transaction) {
            return mode().allowsOutput() ? energy.extract(maxAmount, transaction) : 0;
        }

        /**
         * Reports the shared buffer even when the mode blocks all transfer.
         */
        @Override
        public long getAmountAsLong() {
            return storedEnergy();
        }

        @Override
        public long getCapacityAsLong() {
            return CrusherTuning.CAPACITY;
        }
    }

    /**
     * Read-only view of machine state for the menu. Unknown indices return 0.
     */
    private final class CrusherData implements ContainerData {
        @Override
        public int get(int index) {
            if (index == DATA_ENERGY) {
                return storedEnergy();
            }
            if (index == DATA_CAPACITY) {
                return CrusherTuning.CAPACITY;
            }
            if (index == DATA_PROGRESS) {
                return processTicks;
            }
            if (index == DATA_TOTAL) {
                return processTotal;
            }
            if (index == DATA_WORKING) {
                return getBlockState().getValue(CrusherBlock.ACTIVE) ? 1 : 0;
            }
            if (index == DATA_ENERGY_PER_TICK) {
                return energyPerTick();
            }
            if (index == DATA_OVERCLOCK) {
                return overclockEnabled ? 1 : 0;
            }
            if (index == DATA_COOLDOWN) {
                return cooldownTicks;
            }
            if (index == DATA_COOLDOWN_TOTAL) {
                return cooldownTotal;
            }
            if (index >= DATA_ENERGY_SIDE_START && index < DATA_ITEM_SIDE_START) {
                return sides.energy(MachineRelativeFace.values()[index - DATA_ENERGY_SIDE_START]).ordinal();
            }
            if (index >= DATA_ITEM_SIDE_START && index < DATA_COUNT) {
                return sides.items(MachineRelativeFace.values()[index - DATA_ITEM_SIDE_START]).ordinal();
            }
            return 0;
        }

        /**
         * Writes are ignored; values come only from get.
         */
        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    }
}
