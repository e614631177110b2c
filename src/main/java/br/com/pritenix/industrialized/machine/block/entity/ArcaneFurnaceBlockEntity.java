/*
 * Runs a cooking machine that turns one input item into a recipe result by spending stored energy
 * each tick, with the recipe type picked by the item in the specialization slot. Each server tick
 * looks up the recipe for the input slot, advances progress while the output fits and energy can
 * be drawn, and on completion moves the result out, shrinks the input and counts the recipe for
 * later experience. Per-face energy and item modes are kept relative to the block's facing and
 * turned into world sides through front(), which both the cached energy views and the container
 * face checks consult on each call. Overclock work ticks become a cooldown that stops all
 * processing until it counts down. State is persisted by saveAdditional and loadAdditional, sent
 * to clients through the update tag, and exposed to the menu through the read-only FurnaceData.
 */
package br.com.pritenix.industrialized.machine.block.entity;

import br.com.pritenix.industrialized.machine.ArcaneFurnaceTuning;
import br.com.pritenix.industrialized.machine.MachineConnectionMode;
import br.com.pritenix.industrialized.machine.MachineOverclockTuning;
import br.com.pritenix.industrialized.machine.MachineRelativeFace;
import br.com.pritenix.industrialized.machine.MachineSideConfiguration;
import br.com.pritenix.industrialized.machine.arcane.ArcaneEndpointIndex;
import br.com.pritenix.industrialized.machine.arcane.ArcaneEndpointType;
import br.com.pritenix.industrialized.machine.arcane.NeoForgeArcaneEndpoint;
import br.com.pritenix.industrialized.machine.block.ArcaneFurnaceBlock;
import br.com.pritenix.industrialized.machine.menu.ArcaneFurnaceMenu;
import br.com.pritenix.industrialized.machine.module.MachineModuleInventoryRules;
import br.com.pritenix.industrialized.machine.module.MachineModuleItem;
import br.com.pritenix.industrialized.machine.module.MachineModuleTarget;
import br.com.pritenix.industrialized.machine.module.MachineModuleType;
import br.com.pritenix.industrialized.machine.registry.TechnologyBlockEntities;

import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.objects.Reference2IntMap;
import it.unimi.dsi.fastutil.objects.Reference2IntOpenHashMap;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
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
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.BlastingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.item.crafting.SmokingRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.WorldlyContainerWrapper;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

/**
 * Arcane Furnace block entity. Smelts items using stored energy, with
 * per-side energy and item access modes and an overclock mode that is
 * followed by a cooldown. Two generic module slots take acceleration and
 * efficiency modules; the specialization slot can turn it into an arcane
 * blast furnace (blasting recipes) or a culinary chamber (smoking recipes),
 * which run on ArcaneFurnaceTuning's specialized numbers.
 */
public final class ArcaneFurnaceBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer, NeoForgeArcaneEndpoint {
    /**
     * Only the input and output slots are ever reachable through a face, because getSlotsForFace
     * returns no other index.
     */
    public static final int SLOT_INPUT = 0;
    public static final int SLOT_OUTPUT = 1;
    public static final int SLOT_FIRST_MODULE = 2;
    public static final int SLOT_SECOND_MODULE = 3;
    public static final int SLOT_SPECIALIZATION = 4;
    /**
     * Module slots 2 to 4 are filled only through canPlaceItem and the menu, never through face
     * automation.
     */
    public static final int SLOT_COUNT = 5;
    /**
     * Must equal FurnaceData.getCount() and the menu's 22. Indices 0 to 8 are single values, 9 to
     * 14 are energy-side modes and 15 to 20 are item-side modes, each run following
     * MachineRelativeFace.values() order; 21 is 1 while a blast or culinary specialization is
     * installed.
     */
    public static final int DATA_COUNT = 22;
    /**
     * FurnaceData.get maps these indices to live values; any index it does not match returns 0.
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
    /**
     * The six-index gap up to DATA_ITEM_SIDE_START is indexed straight into
     * MachineRelativeFace.values(), so the gap and the face count must agree.
     */
    public static final int DATA_ENERGY_SIDE_START = 9;
    public static final int DATA_ITEM_SIDE_START = 15;
    public static final int DATA_SPECIALIZED = 21;

    /**
     * Keys shared by saveAdditional and loadAdditional; a key missing from saved data loads as its
     * default, for example 0 energy or overclock off.
     */
    private static final String ENERGY_KEY = "Energy";
    private static final String PROCESS_TICKS_KEY = "ProcessTicks";
    private static final String PROCESS_TOTAL_KEY = "ProcessTotal";
    private static final String PROCESS_RECIPE_KEY = "ProcessRecipe";
    private static final String OVERCLOCK_KEY = "OverclockEnabled";
    private static final String OVERCLOCK_WORK_TICKS_KEY = "OverclockWorkTicks";
    private static final String COOLDOWN_TICKS_KEY = "CooldownTicks";
    private static final String COOLDOWN_TOTAL_KEY = "CooldownTotal";
    /**
     * Per-face keys are the prefix plus the face ordinal, such as the prefix followed by 0 for the
     * first face, so reordering MachineRelativeFace would move saved modes onto other faces.
     */
    private static final String ENERGY_SIDE_PREFIX = "EnergySide";
    private static final String ITEM_SIDE_PREFIX = "ItemSide";
    private static final String RECIPES_USED_KEY = "RecipesUsed";

    /**
     * These arrays are returned as-is by getSlotsForFace, so the same instance is shared by every
     * face with that mode.
     */
    private static final int[] NO_SLOTS = new int[0];
    private static final int[] INPUT_SLOT = new int[]{SLOT_INPUT};
    private static final int[] OUTPUT_SLOT = new int[]{SLOT_OUTPUT};
    private static final int[] BOTH_SLOTS = new int[]{SLOT_INPUT, SLOT_OUTPUT};

    /**
     * Encodes recipesUsed as a map from recipe key to completion count.
     */
    private static final Codec<Map<ResourceKey<Recipe<?>>, Integer>> RECIPES_USED_CODEC =
        Codec.unboundedMap(Recipe.KEY_CODEC, Codec.INT);

    /**
     * Size SLOT_COUNT must match getContainerSize() and the fresh list built in loadAdditional.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
    /**
     * Holds the energy and item mode of each relative face; front() turns a world side into the
     * face it reads.
     */
    private final MachineSideConfiguration sides = new MachineSideConfiguration();
    /**
     * One energy view per world direction, created on first request; views look up their mode on
     * each call, so the cache stays valid after rotation or side changes.
     */
    private final Map<Direction, EnergyHandler> energyViews = new EnumMap<>(Direction.class);
    /**
     * One item handler per world direction, each wrapping this container for that side so face
     * access goes through this class's slot and face checks.
     */
    private final Map<Direction, ResourceHandler<ItemResource>> itemViews = new EnumMap<>(Direction.class);
    /**
     * A cached check remembers the last matching recipe, so repeated lookups for the same input
     * stay cheap on every tick.
     */
    private final RecipeManager.CachedCheck<SingleRecipeInput, SmeltingRecipe> recipeCheck =
        RecipeManager.createCheck(RecipeType.SMELTING);
    /** Used instead of smelting while the arcane blast furnace specialization is installed. */
    private final RecipeManager.CachedCheck<SingleRecipeInput, BlastingRecipe> blastingCheck =
        RecipeManager.createCheck(RecipeType.BLASTING);
    /** Used instead of smelting while the arcane culinary chamber specialization is installed. */
    private final RecipeManager.CachedCheck<SingleRecipeInput, SmokingRecipe> smokingCheck =
        RecipeManager.createCheck(RecipeType.SMOKING);
    /**
     * Counts completions per recipe id since experience was last handed out; cleared after
     * awarding or on block removal.
     */
    private final Reference2IntOpenHashMap<ResourceKey<Recipe<?>>> recipesUsed = new Reference2IntOpenHashMap();
    /**
     * Capacity 40000, with at most 2000 inserted or extracted per call. onEnergyChanged marks the
     * entity dirty only when a root transaction commits a change, so aborted simulations do not.
     */
    private final SimpleEnergyHandler energy = new SimpleEnergyHandler(
            ArcaneFurnaceTuning.CAPACITY,
            ArcaneFurnaceTuning.MAX_EXTERNAL_TRANSFER,
            ArcaneFurnaceTuning.MAX_EXTERNAL_TRANSFER){

        @Override
        protected void onEnergyChanged(int previousAmount) {
            ArcaneFurnaceBlockEntity.this.setChanged();
        }
    };
    /**
     * The single instance handed to each menu, so open screens read current values rather than a
     * snapshot.
     */
    private final ContainerData data = new FurnaceData();
    /**
     * Ticks of progress toward processTotal for processingRecipe; kept, not reset, on ticks that
     * cannot run.
     */
    private int processTicks;
    private int processTotal;
    /**
     * Id of the recipe whose progress is held; null while idle, and compared each tick to detect a
     * changed recipe.
     */
    @Nullable
    private ResourceKey<Recipe<?>> processingRecipe;
    private boolean overclockEnabled;
    /**
     * Powered ticks worked while overclocked since the last cooldown; startOverclockCooldown turns
     * this count into cooldown length.
     */
    private int overclockWorkTicks;
    /**
     * Remaining cooldown ticks; while above zero serverTick does no processing at all.
     */
    private int cooldownTicks;
    /**
     * Length the current cooldown started with, kept for the screen's progress bar and zeroed when
     * the countdown ends.
     */
    private int cooldownTotal;

    /**
     * Defaults are set first, so loadAdditional falls back to them for any side key missing from
     * saved data.
     */
    public ArcaneFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(TechnologyBlockEntities.ARCANE_FURNACE.get(), pos, state);
        this.initializeDefaultSides();
    }

    /**
     * Every face takes energy in; item access starts disabled and is then opened as input on back,
     * left, right and top and as output on bottom, so any face not named here keeps item access
     * disabled.
     */
    private void initializeDefaultSides() {
        MachineRelativeFace[] faces = MachineRelativeFace.values();
        int faceCount = faces.length;
        int index = 0;
        while (index < faceCount) {
            MachineRelativeFace face = faces[index];
            this.sides.setEnergy(face, MachineConnectionMode.INPUT);
            this.sides.setItems(face, MachineConnectionMode.DISABLED);
            ++index;
        }
        this.sides.setItems(MachineRelativeFace.BACK, MachineConnectionMode.INPUT);
        this.sides.setItems(MachineRelativeFace.LEFT, MachineConnectionMode.INPUT);
        this.sides.setItems(MachineRelativeFace.RIGHT, MachineConnectionMode.INPUT);
        this.sides.setItems(MachineRelativeFace.TOP, MachineConnectionMode.INPUT);
        this.sides.setItems(MachineRelativeFace.BOTTOM, MachineConnectionMode.OUTPUT);
    }

    /**
     * Ticker for the server: each tick either runs down a cooldown, resets when no recipe matches,
     * or advances the matched recipe, and then syncs the LIT property and marks the entity changed
     * only when something moved.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, ArcaneFurnaceBlockEntity furnace) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // Called on every server tick, whatever branch follows.
        ArcaneEndpointIndex.register(serverLevel, furnace);
        ItemStack ingredient = furnace.items.get(SLOT_INPUT);
        // The lookup runs even during cooldown; an empty input skips it and counts as no recipe.
        RecipeHolder<? extends AbstractCookingRecipe> recipe = ingredient.isEmpty() ? null : furnace.findRecipe(ingredient, serverLevel);
        boolean working = false;
        boolean changed = false;
        // During cooldown no energy is drawn and working stays false, so the block goes unlit
        // until the count reaches zero.
        if (furnace.cooldownTicks > 0) {
            --furnace.cooldownTicks;
            if (furnace.cooldownTicks == 0) {
                // Clearing the total once the countdown finishes lets the screen show no cooldown.
                furnace.cooldownTotal = 0;
            }
            changed = true;
        } else if (recipe == null) {
            // Losing the recipe, by emptying the input or inserting an item with no match, ends an
            // overclock run and converts its work ticks into a cooldown.
            if (furnace.overclockWorkTicks > 0) {
                furnace.startOverclockCooldown();
                changed = true;
            }
            // Resetting only when a field differs keeps an idle furnace from marking itself
            // changed on every tick.
            if (furnace.processTicks != 0 || furnace.processTotal != 0 || furnace.processingRecipe != null) {
                furnace.processTicks = 0;
                furnace.processTotal = 0;
                furnace.processingRecipe = null;
                changed = true;
            }
        } else {
            // A null processingRecipe never equals an id, so the first match and any change of
            // recipe (including one caused by swapping the specialization) restart progress at zero.
            if (!recipe.id().equals(furnace.processingRecipe)) {
                furnace.processTicks = 0;
                furnace.processTotal = 0;
                furnace.processingRecipe = recipe.id();
                changed = true;
            }
            SingleRecipeInput input = new SingleRecipeInput(ingredient);
            ItemStack result = recipe.value().assemble(input);
            // Recomputed each tick, so adding modules or toggling overclock changes the target of
            // the item already in progress.
            int total = furnace.processingTicks();
            if (furnace.processTotal != total) {
                furnace.processTotal = total;
                // Keeps progress below a new, shorter total: 150 ticks against a new total of 100
                // becomes 99, so the next powered tick, possibly this one, completes the item.
                furnace.processTicks = Math.min(furnace.processTicks, total - 1);
                changed = true;
            }
            int energyPerTick = furnace.energyPerTick();
            // Short-circuit order means energy is drawn only after the output is known to fit and
            // the store covers the full cost; otherwise the tick is idle and progress is held.
            if (!furnace.canAcceptResult(result) || furnace.storedEnergy() < energyPerTick || furnace.extractInternal(energyPerTick) != energyPerTick) {
            } else {
                // Progress only moves on a tick that paid its full energy cost.
                ++furnace.processTicks;
                if (furnace.overclockEnabled) {
                    // Only powered overclocked ticks count toward the later cooldown.
                    ++furnace.overclockWorkTicks;
                }
                working = true;
                changed = true;
                if (furnace.processTicks >= furnace.processTotal) {
                    furnace.finishRecipe(recipe, result);
                    // processingRecipe is kept, so the next item of the same recipe starts at zero
                    // without being treated as a recipe change.
                    furnace.processTicks = 0;
                    changed = true;
                }
            }
        }
        // The block state is written only when the lit flag differs, avoiding a block update on
        // every tick.
        if (state.getValue(ArcaneFurnaceBlock.LIT) != working) {
            state = state.setValue(ArcaneFurnaceBlock.LIT, working);
            // UPDATE_ALL notifies neighbours and sends the new state to clients.
            serverLevel.setBlock(pos, state, Block.UPDATE_ALL);
            changed = true;
        }
        if (changed) {
            // The static form marks the chunk dirty and updates comparators using the possibly
            // updated state.
            ArcaneFurnaceBlockEntity.setChanged(serverLevel, pos, state);
        }
    }

    /**
     * The specialization slot picks the recipe type: blasting for the arcane blast furnace,
     * smoking for the culinary chamber and plain smelting otherwise.
     */
    @Nullable
    private RecipeHolder<? extends AbstractCookingRecipe> findRecipe(ItemStack stack, ServerLevel serverLevel) {
        SingleRecipeInput input = new SingleRecipeInput(stack);
        // Any other module type in the specialization slot, or none, falls through to plain
        // smelting.
        MachineModuleType specialization = this.specialization();
        if (specialization == MachineModuleType.ARCANE_BLAST_FURNACE) {
            return this.blastingCheck.getRecipeFor(input, serverLevel).orElse(null);
        }
        if (specialization == MachineModuleType.ARCANE_CULINARY_CHAMBER) {
            return this.smokingCheck.getRecipeFor(input, serverLevel).orElse(null);
        }
        return this.recipeCheck.getRecipeFor(input, serverLevel).orElse(null);
    }

    @Nullable
    private MachineModuleType specialization() {
        ItemStack stack = this.items.get(SLOT_SPECIALIZATION);
        // Empty stacks and items that are not modules give null.
        return stack.getItem() instanceof MachineModuleItem module ? module.type() : null;
    }

    /** Blast and culinary specializations run on the specialized time and energy numbers. */
    private boolean specialized() {
        MachineModuleType specialization = this.specialization();
        return specialization == MachineModuleType.ARCANE_BLAST_FURNACE
            || specialization == MachineModuleType.ARCANE_CULINARY_CHAMBER;
    }

    /**
     * Counts only the two generic module slots, not the specialization slot.
     */
    private int installedModuleCount(MachineModuleType type) {
        return MachineModuleInventoryRules.installedCount(this, SLOT_FIRST_MODULE, SLOT_SECOND_MODULE, type);
    }

    /**
     * Recomputed on each call from overclock, acceleration modules and specialization, so module
     * changes apply on the next tick.
     */
    private int processingTicks() {
        return ArcaneFurnaceTuning.processingTicks(this.overclockEnabled,
            this.installedModuleCount(MachineModuleType.ACCELERATION), this.specialized());
    }

    /**
     * Also read by FurnaceData, so the screen shows the cost the next tick will pay.
     */
    private int energyPerTick() {
        return ArcaneFurnaceTuning.energyPerTick(this.overclockEnabled,
            this.installedModuleCount(MachineModuleType.ACCELERATION),
            this.installedModuleCount(MachineModuleType.EFFICIENCY), this.specialized());
    }

    /**
     * An empty result is refused, so such a recipe never progresses. Example with a limit of 64:
     * 60 in the output plus a result of 4 gives 64 and fits, while 61 plus 4 gives 65 and is
     * refused.
     */
    private boolean canAcceptResult(ItemStack result) {
        if (result.isEmpty()) {
            return false;
        }
        ItemStack current = this.items.get(SLOT_OUTPUT);
        if (current.isEmpty()) {
            return true;
        }
        if (!ItemStack.isSameItemSameComponents(current, result)) {
            return false;
        }
        // The tighter of the container limit and the item's own stack limit applies.
        int limit = Math.min(this.getMaxStackSize(result), result.getMaxStackSize());
        return current.getCount() + result.getCount() <= limit;
    }

    /**
     * Places a copy of the result into an empty output or grows a matching stack, consumes one
     * input item, counts the recipe, then notifies comparators and plays a chime.
     */
    private void finishRecipe(RecipeHolder<? extends AbstractCookingRecipe> recipe, ItemStack result) {
        ItemStack output = this.items.get(SLOT_OUTPUT);
        if (output.isEmpty()) {
            this.items.set(SLOT_OUTPUT, result.copy());
        } else {
            output.grow(result.getCount());
        }
        // Cooking recipes take one ingredient, so exactly one input item is consumed per result.
        this.items.get(SLOT_INPUT).shrink(1);
        this.recipesUsed.addTo(recipe.id(), 1);
        if (this.level != null) {
            // Comparators next to the block re-read the container after its contents change.
            this.level.updateNeighbourForOutputSignal(this.worldPosition, this.getBlockState().getBlock());
            this.level.playSound(null, this.worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.65f, 1.15f);
        }
    }

    /**
     * Opens a root transaction, which is refused while another transaction is open on this
     * thread. A zero extraction is not committed, so it does not mark the entity changed.
     */
    private int extractInternal(int amount) {
        try (Transaction transaction = Transaction.openRoot();){
            int extracted = this.energy.extract(amount, transaction);
            if (extracted > 0) {
                transaction.commit();
            }
            return extracted;
        }
    }

    private int storedEnergy() {
        return this.energy.getAmountAsInt();
    }

    private int currentCapacity() {
        // Must match the SimpleEnergyHandler capacity and the clamp in loadAdditional.
        return ArcaneFurnaceTuning.CAPACITY;
    }

    /**
     * A null direction gets a new unrestricted view on each call, never cached; a directional view
     * is cached and applies that side's current mode.
     */
    @Nullable
    public EnergyHandler energyFor(@Nullable Direction direction) {
        if (direction == null) {
            return new SidedEnergyView(null, MachineConnectionMode.BOTH);
        }
        return this.energyViews.computeIfAbsent(direction, side -> new SidedEnergyView(side, null));
    }

    /**
     * Without a side there is no item handler, so item access always goes through a face's mode.
     */
    @Nullable
    public ResourceHandler<ItemResource> itemsFor(@Nullable Direction direction) {
        if (direction == null) {
            return null;
        }
        return this.itemViews.computeIfAbsent(direction, side -> new WorldlyContainerWrapper(this, side));
    }

    /**
     * Falls back to north when the state has no facing property, so side lookups still resolve.
     */
    private Direction front() {
        BlockState state = this.getBlockState();
        return state.hasProperty(ArcaneFurnaceBlock.FACING) ? state.getValue(ArcaneFurnaceBlock.FACING) : Direction.NORTH;
    }

    /**
     * Turns a world side into the furnace's relative face through front() before reading the mode.
     */
    private MachineConnectionMode energyMode(Direction worldSide) {
        return this.sides.energy(this.front(), worldSide);
    }

    private MachineConnectionMode itemMode(Direction worldSide) {
        return this.sides.items(this.front(), worldSide);
    }

    /**
     * The same instance createMenu passes to the menu.
     */
    public ContainerData dataAccess() {
        return this.data;
    }

    /**
     * With overclock off or no work counted, only the counter is cleared; otherwise the work ticks
     * set both cooldown fields and the counter restarts from zero.
     */
    private void startOverclockCooldown() {
        if (!this.overclockEnabled || this.overclockWorkTicks <= 0) {
            this.overclockWorkTicks = 0;
            return;
        }
        this.cooldownTotal = MachineOverclockTuning.cooldownTicks(this.overclockWorkTicks);
        this.cooldownTicks = this.cooldownTotal;
        this.overclockWorkTicks = 0;
    }

    /**
     * Button ids: 3 toggles overclock, 10-15 cycle energy sides, 16 disables all
     * energy sides, 20-25 cycle item sides, 26 disables all item sides.
     */
    public boolean handleButton(Player player, int buttonId) {
        // Toggling is refused while an item has progress, and while cooling down with overclock
        // off, so overclock cannot be turned back on until the cooldown ends. Turning it off with
        // work counted starts that cooldown first.
        if (buttonId == 3) {
            if (this.processTicks > 0 || this.cooldownTicks > 0 && !this.overclockEnabled) {
                return false;
            }
            if (this.overclockEnabled && this.overclockWorkTicks > 0) {
                this.startOverclockCooldown();
            }
            this.overclockEnabled = !this.overclockEnabled;
            if (this.overclockEnabled) {
                // Turning overclock on always starts counting work from zero.
                this.overclockWorkTicks = 0;
            }
        } else if (buttonId == 16) {
            this.sides.disableAllEnergy();
        } else if (buttonId == 26) {
            this.sides.disableAllItems();
        } else if (buttonId >= 10 && buttonId < 16) {
            // Ids 10 to 15 map to MachineRelativeFace.values() in order, so 10 is the first face.
            this.sides.cycleEnergy(MachineRelativeFace.values()[buttonId - 10]);
        } else {
            // Any other id, such as 17 to 19 or 27, is rejected without marking changed or
            // syncing.
            if (buttonId < 20 || buttonId >= 26) {
                return false;
            }
            this.sides.cycleItems(MachineRelativeFace.values()[buttonId - 20]);
        }
        // Every accepted button marks the entity changed and pushes the new state to clients.
        this.changedAndSync();
        return true;
    }

    /**
     * Marks the entity for saving and, on the server only, asks for a block update so clients
     * receive the update packet.
     */
    private void changedAndSync() {
        this.setChanged();
        if (this.level != null && !this.level.isClientSide()) {
            BlockState state = this.getBlockState();
            // UPDATE_CLIENTS only sends the block to clients. The update packet then carries the new side
            // and overclock data.
            this.level.sendBlockUpdated(this.worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Spawns experience orbs at the player, unlocks the used recipes, fires the crafted trigger
     * for each, then clears the counts so they are not paid twice.
     */
    public void awardUsedRecipesAndPopExperience(ServerPlayer player) {
        List<RecipeHolder<?>> recipes = this.getRecipesToAwardAndPopExperience(player.level(), player.position());
        player.awardRecipes(recipes);
        for (RecipeHolder<?> recipe : recipes) {
            player.triggerRecipeCrafted(recipe, this.items);
        }
        this.recipesUsed.clear();
        this.setChanged();
    }

    /**
     * Keys whose recipe no longer resolves are skipped, yet the callers still clear them with the
     * rest.
     */
    private List<RecipeHolder<?>> getRecipesToAwardAndPopExperience(ServerLevel serverLevel, Vec3 position) {
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        for (Reference2IntMap.Entry<ResourceKey<Recipe<?>>> entry : this.recipesUsed.reference2IntEntrySet()) {
            serverLevel.recipeAccess().byKey(entry.getKey()).ifPresent(holder -> {
                recipes.add(holder);
                // Smelting, blasting and smoking recipes all carry their experience.
                if (holder.value() instanceof AbstractCookingRecipe cooking) {
                    ArcaneFurnaceBlockEntity.createExperience(serverLevel, position, entry.getIntValue(), cooking.experience());
                }
            });
        }
        return recipes;
    }

    /**
     * Pays the whole part of count times experience and the fraction as a chance: 3 completions at
     * 0.7 give about 2.1, so 2 orbs' worth plus one more with a chance of about 0.1.
     */
    private static void createExperience(ServerLevel level, Vec3 position, int amount, float experience) {
        int reward = Mth.floor(amount * experience);
        float remainder = Mth.frac(amount * experience);
        if (remainder > 0.0f && level.getRandom().nextFloat() < remainder) {
            ++reward;
        }
        ExperienceOrb.award(level, position, reward);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (this.level instanceof ServerLevel serverLevel) {
            this.getRecipesToAwardAndPopExperience(serverLevel, Vec3.atCenterOf(pos));
            this.recipesUsed.clear();
        }
        super.preRemoveSideEffects(pos, state);
    }

    /**
     * Restores all state from saved data, clamping counters to zero or more and energy to the
     * capacity range, so malformed or missing values still load.
     */
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A fresh list means slots absent from the saved data end up empty instead of keeping
        // earlier contents.
        this.items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, this.items);
        this.energy.set((int)Math.max(0L, Math.min(ArcaneFurnaceTuning.CAPACITY, input.getLongOr(ENERGY_KEY, 0L))));
        this.processTicks = Math.max(0, input.getIntOr(PROCESS_TICKS_KEY, 0));
        this.processTotal = Math.max(0, input.getIntOr(PROCESS_TOTAL_KEY, 0));
        this.processingRecipe = input.read(PROCESS_RECIPE_KEY, Recipe.KEY_CODEC).orElse(null);
        this.overclockEnabled = input.getBooleanOr(OVERCLOCK_KEY, false);
        this.overclockWorkTicks = Math.max(0, input.getIntOr(OVERCLOCK_WORK_TICKS_KEY, 0));
        this.cooldownTicks = Math.max(0, input.getIntOr(COOLDOWN_TICKS_KEY, 0));
        // The total is never below the remaining ticks: 40 remaining with no saved total gives 40,
        // and a saved total of 30 is raised to 40.
        this.cooldownTotal = Math.max(this.cooldownTicks, input.getIntOr(COOLDOWN_TOTAL_KEY, this.cooldownTicks));
        this.recipesUsed.clear();
        // Counts are cleared first so saved counts replace, rather than add to, those in memory.
        this.recipesUsed.putAll(input.read(RECIPES_USED_KEY, RECIPES_USED_CODEC).orElse(Map.of()));
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            // A missing side key keeps the mode already set, which for a new entity is the
            // constructor default.
            this.sides.setEnergy(face, MachineConnectionMode.byOrdinal(input.getIntOr(ENERGY_SIDE_PREFIX + face.ordinal(), this.sides.energy(face).ordinal())));
            this.sides.setItems(face, MachineConnectionMode.byOrdinal(input.getIntOr(ITEM_SIDE_PREFIX + face.ordinal(), this.sides.items(face).ordinal())));
        }
        // Re-applies the capacity limit after loading.
        this.energy.set(Math.min(this.storedEnergy(), this.currentCapacity()));
    }

    /**
     * Writes every field loadAdditional reads, using the same keys; energy goes as a long to match
     * getLongOr on load.
     */
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, this.items);
        output.putLong(ENERGY_KEY, this.storedEnergy());
        output.putInt(PROCESS_TICKS_KEY, this.processTicks);
        output.putInt(PROCESS_TOTAL_KEY, this.processTotal);
        output.storeNullable(PROCESS_RECIPE_KEY, Recipe.KEY_CODEC, this.processingRecipe);
        output.putBoolean(OVERCLOCK_KEY, this.overclockEnabled);
        output.putInt(OVERCLOCK_WORK_TICKS_KEY, this.overclockWorkTicks);
        output.putInt(COOLDOWN_TICKS_KEY, this.cooldownTicks);
        output.putInt(COOLDOWN_TOTAL_KEY, this.cooldownTotal);
        output.store(RECIPES_USED_KEY, RECIPES_USED_CODEC, this.recipesUsed);
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            output.putInt(ENERGY_SIDE_PREFIX + face.ordinal(), this.sides.energy(face).ordinal());
            output.putInt(ITEM_SIDE_PREFIX + face.ordinal(), this.sides.items(face).ordinal());
        }
    }

    /**
     * Clients receive the same custom fields saveAdditional writes, which carry side modes and
     * overclock state for the screen.
     */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return this.saveCustomOnly(registries);
    }

    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet's contents come from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    protected Component getDefaultName() {
        // Name shown when the container has no custom name.
        return Component.translatable("block.arcane_realms_industrialized.arcane_furnace");
    }

    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        // The menu gets this container, the live data view and a level access tied to this
        // position.
        return new ArcaneFurnaceMenu(containerId, inventory, this, this.data, ContainerLevelAccess.create(this.level, this.worldPosition));
    }

    public int getContainerSize() {
        // Must equal the size of the items list.
        return SLOT_COUNT;
    }

    protected NonNullList<ItemStack> getItems() {
        return this.items;
    }

    protected void setItems(NonNullList<ItemStack> items) {
        // The list replaces the current one, so it is expected to hold SLOT_COUNT entries.
        this.items = items;
    }

    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Module slots follow the shared module rules for the furnace.
        if (slot == SLOT_FIRST_MODULE || slot == SLOT_SECOND_MODULE || slot == SLOT_SPECIALIZATION) {
            return MachineModuleInventoryRules.canPlace(this, slot, SLOT_FIRST_MODULE, SLOT_SECOND_MODULE,
                SLOT_SPECIALIZATION, MachineModuleTarget.ARCANE_FURNACE, stack);
        }
        // Only a non-empty stack in the input slot that has a recipe of the current type (smelting,
        // or blasting/smoking with a specialization) is accepted. Without a server level, no recipe
        // lookup is possible, so any non-empty stack passes. The output slot never accepts placement.
        if (slot == SLOT_INPUT && !stack.isEmpty()) {
            return !(this.level instanceof ServerLevel serverLevel) || this.findRecipe(stack, serverLevel) != null;
        }
        return false;
    }

    public int[] getSlotsForFace(Direction direction) {
        // The switch covers every mode, so each face maps to none, one or both of the two
        // transferable slots.
        return switch (this.itemMode(direction)) {
            case MachineConnectionMode.DISABLED -> NO_SLOTS;
            case MachineConnectionMode.INPUT -> INPUT_SLOT;
            case MachineConnectionMode.OUTPUT -> OUTPUT_SLOT;
            case MachineConnectionMode.BOTH -> BOTH_SLOTS;
        };
    }

    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction direction) {
        // A null direction is refused, and only the input slot takes items, and only when the face
        // allows input and the item has a recipe.
        return direction != null && this.itemMode(direction).allowsInput() && slot == SLOT_INPUT && this.canPlaceItem(slot, stack);
    }

    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) {
        // Only the output slot can be taken from, on faces that allow output, whatever the stack.
        return this.itemMode(direction).allowsOutput() && slot == SLOT_OUTPUT;
    }

    public BlockPos arcaneEndpointPosition() {
        return this.worldPosition;
    }

    public boolean isArcaneEndpointLoaded() {
        // Counts as loaded only while in a level, with its chunk loaded and not removed.
        return this.level != null && this.level.hasChunkAt(this.worldPosition) && !this.isRemoved();
    }

    public ArcaneEndpointType arcaneEndpointType() {
        return ArcaneEndpointType.ARCANE_FURNACE;
    }

    public Direction arcaneWorldFace(MachineRelativeFace face) {
        // Turns a relative face into a world direction using the current facing.
        return face.toWorld(this.front());
    }

    public EnergyHandler arcaneEnergy(MachineRelativeFace face) {
        // Returns the same cached, mode-checked view that energyFor gives for that side.
        return this.energyFor(this.arcaneWorldFace(face));
    }

    public ResourceHandler<ItemResource> arcaneItemInput(MachineRelativeFace face) {
        // Input and output share the handler for the side; the side's item mode and the slot
        // checks decide which way items can move.
        return this.itemsFor(this.arcaneWorldFace(face));
    }

    public ResourceHandler<ItemResource> arcaneItemOutput(MachineRelativeFace face) {
        return this.itemsFor(this.arcaneWorldFace(face));
    }

    /**
     * Forwards energy to the shared buffer only in the directions the mode allows; amount and
     * capacity are always reported, whatever the mode.
     */
    private final class SidedEnergyView
    implements EnergyHandler {
        /**
         * Null only for the view built with a fixed mode, so mode() never looks up a null side.
         */
        @Nullable
        private final Direction worldSide;
        @Nullable
        private final MachineConnectionMode fixedMode;

        private SidedEnergyView(@Nullable Direction worldSide, @Nullable MachineConnectionMode fixedMode) {
            this.worldSide = worldSide;
            this.fixedMode = fixedMode;
        }

        private MachineConnectionMode mode() {
            // Read on each call, so side changes apply at once to views already handed out.
            return this.fixedMode != null ? this.fixedMode : ArcaneFurnaceBlockEntity.this.energyMode(this.worldSide);
        }

        @Override
        public int insert(int maxAmount, TransactionContext transaction) {
            // A refused direction returns 0 without touching the buffer or the transaction.
            return this.mode().allowsInput() ? ArcaneFurnaceBlockEntity.this.energy.insert(maxAmount, transaction) : 0;
        }

        @Override
        public int extract(int maxAmount, TransactionContext transaction) {
            return this.mode().allowsOutput() ? ArcaneFurnaceBlockEntity.this.energy.extract(maxAmount, transaction) : 0;
        }

        @Override
        public long getAmountAsLong() {
            return ArcaneFurnaceBlockEntity.this.storedEnergy();
        }

        @Override
        public long getCapacityAsLong() {
            return ArcaneFurnaceBlockEntity.this.currentCapacity();
        }
    }

    private final class FurnaceData
    implements ContainerData {
        @Override
        public int get(int index) {
            if (index == DATA_ENERGY) {
                return ArcaneFurnaceBlockEntity.this.storedEnergy();
            }
            if (index == DATA_CAPACITY) {
                return ArcaneFurnaceBlockEntity.this.currentCapacity();
            }
            if (index == DATA_PROGRESS) {
                return ArcaneFurnaceBlockEntity.this.processTicks;
            }
            if (index == DATA_TOTAL) {
                return ArcaneFurnaceBlockEntity.this.processTotal;
            }
            if (index == DATA_WORKING) {
                // Reads the lit property from the block state, which serverTick keeps in step with
                // whether the last tick worked.
                return ArcaneFurnaceBlockEntity.this.getBlockState().getValue(ArcaneFurnaceBlock.LIT) ? 1 : 0;
            }
            if (index == DATA_ENERGY_PER_TICK) {
                return ArcaneFurnaceBlockEntity.this.energyPerTick();
            }
            if (index == DATA_OVERCLOCK) {
                return ArcaneFurnaceBlockEntity.this.overclockEnabled ? 1 : 0;
            }
            if (index == DATA_COOLDOWN) {
                return ArcaneFurnaceBlockEntity.this.cooldownTicks;
            }
            if (index == DATA_COOLDOWN_TOTAL) {
                return ArcaneFurnaceBlockEntity.this.cooldownTotal;
            }
            if (index >= DATA_ENERGY_SIDE_START && index < DATA_ITEM_SIDE_START) {
                return ArcaneFurnaceBlockEntity.this.sides.energy(MachineRelativeFace.values()[index - DATA_ENERGY_SIDE_START]).ordinal();
            }
            if (index >= DATA_ITEM_SIDE_START && index < DATA_SPECIALIZED) {
                return ArcaneFurnaceBlockEntity.this.sides.items(MachineRelativeFace.values()[index - DATA_ITEM_SIDE_START]).ordinal();
            }
            if (index == DATA_SPECIALIZED) {
                // The screen reads exactly 1 as the specialized cycle length.
                return ArcaneFurnaceBlockEntity.this.specialized() ? 1 : 0;
            }
            return 0;
        }

        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            // Must match the size the menu expects.
            return DATA_COUNT;
        }
    }
}
