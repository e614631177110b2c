/*
 * Runs a machine that spends stored energy each tick to advance one recipe over three input slots,
 * then puts the assembled result in a single output slot. serverTick is the only driver. It builds
 * a ProductionInput from the inputs, picks a recipe with findRecipe, advances or resets
 * processTicks and processTotal, and sets the block's ACTIVE state, which the renderer clock and
 * the menu data both read. While overclock is on, powered ticks are counted; when the run stops or
 * overclock is turned off, that count becomes a cooldown during which ticking only counts down.
 * Side modes, kept relative to the block's FACING, gate the sided energy views and
 * WorldlyContainer slot access, and are saved, synced and exposed to the menu.
 */
package br.com.pritenix.industrialized.machine.block.entity;

import br.com.pritenix.industrialized.machine.EnergizerTuning;
import br.com.pritenix.industrialized.machine.MachineConnectionMode;
import br.com.pritenix.industrialized.machine.MachineOverclockTuning;
import br.com.pritenix.industrialized.machine.MachineRelativeFace;
import br.com.pritenix.industrialized.machine.MachineSideConfiguration;
import br.com.pritenix.industrialized.machine.arcane.ArcaneEndpointIndex;
import br.com.pritenix.industrialized.machine.arcane.ArcaneEndpointType;
import br.com.pritenix.industrialized.machine.arcane.NeoForgeArcaneEndpoint;
import br.com.pritenix.industrialized.machine.block.EnergizerBlock;
import br.com.pritenix.industrialized.machine.menu.EnergizerMenu;
import br.com.pritenix.industrialized.machine.module.MachineModuleInventoryRules;
import br.com.pritenix.industrialized.machine.module.MachineModuleItem;
import br.com.pritenix.industrialized.machine.module.MachineModuleTarget;
import br.com.pritenix.industrialized.machine.module.MachineModuleType;
import br.com.pritenix.industrialized.machine.registry.TechnologyBlockEntities;
import br.com.pritenix.industrialized.recipe.EnergizerRecipe;
import br.com.pritenix.industrialized.recipe.MachineRecipes;
import br.com.pritenix.industrialized.recipe.ProductionInput;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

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
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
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

/**
 * Energizer: up to three inputs (primary, secondary, tertiary) are charged with energy into one
 * result. Container slots: 0 primary, 1 secondary, 2 output, 3 and 4 generic modules, 5
 * specialization, 6 tertiary.
 */
public final class EnergizerBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer, NeoForgeArcaneEndpoint {
    /**
     * The tertiary input sits at 6, after the module and specialization slots, so code that walks
     * the inputs must use INPUT_SLOTS rather than assume the inputs are consecutive.
     */
    private static final int SLOT_PRIMARY_INPUT = 0;
    private static final int SLOT_SECONDARY_INPUT = 1;
    private static final int SLOT_OUTPUT = 2;
    private static final int SLOT_FIRST_MODULE = 3;
    private static final int SLOT_SECOND_MODULE = 4;
    private static final int SLOT_SPECIALIZATION = 5;
    private static final int SLOT_TERTIARY_INPUT = 6;
    private static final int SLOT_COUNT = 7;

    /**
     * Indices read by EnergizerData. Energy side ordinals fill 9 to 14 and item side ordinals 15
     * to 20, one per MachineRelativeFace in ordinal order, so each range holds exactly six faces.
     */
    private static final int DATA_ENERGY = 0;
    private static final int DATA_CAPACITY = 1;
    private static final int DATA_PROGRESS = 2;
    private static final int DATA_TOTAL = 3;
    private static final int DATA_WORKING = 4;
    private static final int DATA_ENERGY_PER_TICK = 5;
    private static final int DATA_OVERCLOCK = 6;
    private static final int DATA_COOLDOWN = 7;
    private static final int DATA_COOLDOWN_TOTAL = 8;
    private static final int DATA_ENERGY_SIDE_START = 9;
    private static final int DATA_ITEM_SIDE_START = 15;
    private static final int DATA_COUNT = 21;

    /**
     * Side modes are saved under a prefix plus the face ordinal, so reordering MachineRelativeFace
     * changes which saved value each face reads back.
     */
    private static final String ENERGY_KEY = "Energy";
    private static final String PROCESS_TICKS_KEY = "ProcessTicks";
    private static final String PROCESS_TOTAL_KEY = "ProcessTotal";
    private static final String PROCESS_RECIPE_KEY = "ProcessRecipe";
    private static final String OVERCLOCK_KEY = "OverclockEnabled";
    private static final String OVERCLOCK_WORK_TICKS_KEY = "OverclockWorkTicks";
    private static final String COOLDOWN_TICKS_KEY = "CooldownTicks";
    private static final String COOLDOWN_TOTAL_KEY = "CooldownTotal";
    private static final String ENERGY_SIDE_PREFIX = "EnergySide";
    private static final String ITEM_SIDE_PREFIX = "ItemSide";

    /** The recipe input slots, in the order the recipe reads them: primary, secondary, tertiary. */
    private static final int[] INPUT_SLOTS = new int[]{SLOT_PRIMARY_INPUT, SLOT_SECONDARY_INPUT, SLOT_TERTIARY_INPUT};
    /**
     * Shared arrays returned directly by getSlotsForFace; nothing here writes into them.
     */
    private static final int[] NO_SLOTS = new int[0];
    private static final int[] OUTPUT_SLOTS = new int[]{SLOT_OUTPUT};
    private static final int[] BOTH_SLOTS = new int[]{SLOT_PRIMARY_INPUT, SLOT_SECONDARY_INPUT, SLOT_TERTIARY_INPUT, SLOT_OUTPUT};

    /**
     * Not final, because loadAdditional and setItems both replace the whole list.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
    private final MachineSideConfiguration sides = new MachineSideConfiguration();
    /**
     * Views are created lazily per world direction and cached. They read the side configuration on
     * every call, so a cached view follows later mode changes.
     */
    private final Map<Direction, EnergyHandler> energyViews = new EnumMap<>(Direction.class);
    private final Map<Direction, ResourceHandler<ItemResource>> itemViews = new EnumMap<>(Direction.class);
    /**
     * Insertion and extraction share the MAX_TRANSFER limit. Every change to the amount marks the
     * block entity dirty, so the buffer is saved even when only automation touched it.
     */
    private final SimpleEnergyHandler energy = new SimpleEnergyHandler(
            EnergizerTuning.CAPACITY,
            EnergizerTuning.MAX_TRANSFER,
            EnergizerTuning.MAX_TRANSFER
    ) {
        @Override
        protected void onEnergyChanged(int previousAmount) {
            setChanged();
        }
    };
    /**
     * A live view over this entity's fields, read by the menu rather than copied into it.
     */
    private final ContainerData data = new EnergizerData();

    /**
     * Powered ticks done in the current run; processTotal is the run length under the current
     * settings, and processingRecipe names the recipe that progress belongs to, null when idle.
     */
    private int processTicks;
    private int processTotal;
    @Nullable
    private ResourceKey<Recipe<?>> processingRecipe;
    /**
     * overclockWorkTicks counts powered ticks since overclock was turned on or last cooled down.
     * cooldownTicks counts down to zero, while cooldownTotal keeps the starting value for the
     * screen and is zeroed when the countdown ends.
     */
    private boolean overclockEnabled;
    private int overclockWorkTicks;
    private int cooldownTicks;
    private int cooldownTotal;
    /**
     * Client-side renderer clock. MIN_VALUE marks that no game time has been sampled yet.
     */
    private long clientEffectSampleTick = Long.MIN_VALUE;
    private float clientEffectTicks;

    public EnergizerBlockEntity(BlockPos pos, BlockState state) {
        super(TechnologyBlockEntities.ENERGIZER.get(), pos, state);
        // Defaults are set before any load, so loadAdditional falls back to them for side keys
        // missing from the save.
        initializeDefaultSides();
    }

    private void initializeDefaultSides() {
        // Energy enters from every face; items enter from the back, sides and top and leave from
        // the bottom, the same layout as the other processors.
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
            EnergizerBlockEntity energizer
    ) {
        // On the client this returns at once, so all processing state changes only on the server.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // Registered every tick so the endpoint index finds the machine again after a chunk
        // reload.
        ArcaneEndpointIndex.register(serverLevel, energizer);

        // The recipe is looked up every tick, even during a cooldown, which ignores it.
        ProductionInput input = energizer.recipeInput();
        RecipeHolder<EnergizerRecipe> recipe = energizer.findRecipe(serverLevel, input);
        // working drives the ACTIVE state, changed triggers a save, and visualChanged pushes the
        // new contents to clients when the block state itself stays the same.
        boolean working = false;
        boolean changed = false;
        boolean visualChanged = false;

        // During the overclock cooldown nothing is processed and no energy is drawn.
        if (energizer.cooldownTicks > 0) {
            // For example, with cooldownTicks at 1 this tick brings it to 0 and clears
            // cooldownTotal, so the next tick can process again.
            energizer.cooldownTicks--;
            if (energizer.cooldownTicks == 0) {
                energizer.cooldownTotal = 0;
            }
            changed = true;
        } else if (recipe == null) {
            // With no matching recipe, any overclock work done so far turns into a cooldown at
            // once. For example, removing the inputs mid-run after 40 overclocked ticks starts a
            // cooldown sized from those 40.
            if (energizer.overclockWorkTicks > 0) {
                energizer.startOverclockCooldown();
                changed = true;
            }
            if (energizer.processTicks != 0 || energizer.processTotal != 0 || energizer.processingRecipe != null) {
                energizer.processTicks = 0;
                energizer.processTotal = 0;
                energizer.processingRecipe = null;
                changed = true;
                visualChanged = true;
            }
        } else {
            // The total depends on the overclock flag and the number of acceleration modules, so
            // it is recomputed every tick.
            int total = energizer.processingTicks();
            // Another recipe than the stored one starts again from zero; after a load the saved
            // key lets the same recipe resume.
            if (!recipe.id().equals(energizer.processingRecipe)) {
                energizer.processTicks = 0;
                energizer.processTotal = total;
                energizer.processingRecipe = recipe.id();
                changed = true;
                visualChanged = true;
            }
            if (energizer.processTotal != total) {
                // A new total mid-run (overclock or modules changed) keeps the run one tick short
                // of completion at most, so finishing always costs one more powered tick.
                energizer.processTotal = total;
                // For example, a run at 80 of 100 ticks whose total drops to 50 is set to 49, and
                // the next powered tick reaches 50 and finishes.
                energizer.processTicks = Math.min(energizer.processTicks, energizer.processTotal - 1);
                changed = true;
            }

            ItemStack result = recipe.value().assemble(input);
            // The cost per tick also changes with overclock, acceleration and efficiency modules,
            // so it is read fresh here.
            int energyPerTick = energizer.energyPerTick();
            // A full output stalls the machine without draining its buffer.
            if (energizer.canAcceptResult(result) && energizer.storedEnergy() >= energyPerTick) {
                // Progress counts only when the full per-tick amount was drawn.
                if (energizer.extractInternal(energyPerTick) == energyPerTick) {
                    energizer.processTicks++;
                    if (energizer.overclockEnabled) {
                        energizer.overclockWorkTicks++;
                    }
                    working = true;
                    changed = true;
                    // The inputs consumed by finishRecipe are already in the ProductionInput built
                    // at the top of this tick, and the next tick builds a new one.
                    if (energizer.processTicks >= energizer.processTotal) {
                        energizer.finishRecipe(result, recipe.value());
                        // The recipe key is kept, so the next set of the same inputs starts at
                        // once.
                        energizer.processTicks = 0;
                        visualChanged = true;
                    }
                }
            }
        }

        // UPDATE_ALL already sends the new state to clients, so no separate sendBlockUpdated is
        // needed on this branch.
        if (state.getValue(EnergizerBlock.ACTIVE) != working) {
            state = state.setValue(EnergizerBlock.ACTIVE, working);
            serverLevel.setBlock(pos, state, Block.UPDATE_ALL);
            changed = true;
        } else if (visualChanged) {
            // The renderer shows the input being charged, so clients learn about a new or
            // consumed input without waiting for a state change.
            serverLevel.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        }
        if (changed) {
            // Marks the chunk dirty once per tick, whatever mix of progress, cooldown or state
            // changes caused it.
            setChanged(serverLevel, pos, state);
        }
    }

    /**
     * Animation clock for the renderer: advances by whole game ticks while ACTIVE, smoothed by
     * partialTicks, and holds still while inactive.
     */
    public float effectAnimationTime(float partialTicks) {
        // Without a level the clock stays frozen at its last value.
        if (level == null) {
            return clientEffectTicks;
        }
        long gameTime = level.getGameTime();
        // The first sample only sets a baseline, so the clock starts at zero instead of jumping by
        // the whole game time.
        if (clientEffectSampleTick == Long.MIN_VALUE) {
            clientEffectSampleTick = gameTime;
        }
        // For example, sampled at tick 100 and now at 103 while active, the clock gains 3. Ticks
        // that pass while inactive are dropped, because the sample tick moves forward either way.
        long elapsed = Math.max(0L, gameTime - clientEffectSampleTick);
        boolean active = getBlockState().hasProperty(EnergizerBlock.ACTIVE)
                && getBlockState().getValue(EnergizerBlock.ACTIVE);
        if (active && elapsed > 0L) {
            clientEffectTicks += elapsed;
        }
        clientEffectSampleTick = gameTime;
        return active ? clientEffectTicks + partialTicks : clientEffectTicks;
    }

    /**
     * The input the renderer shows inside the machine: the primary input, or the next filled
     * input when the primary slot is empty.
     */
    public ItemStack visibleInput() {
        // Checked in recipe order, so a filled primary always wins over the other two.
        for (int slot : INPUT_SLOTS) {
            ItemStack stack = items.get(slot);
            if (!stack.isEmpty()) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    private ProductionInput recipeInput() {
        // The stacks sit at input positions 0, 1 and 2, so findRecipe's getItem(2) reads slot 6,
        // the tertiary input.
        return new ProductionInput(List.of(
                items.get(SLOT_PRIMARY_INPUT),
                items.get(SLOT_SECONDARY_INPUT),
                items.get(SLOT_TERTIARY_INPUT)
        ), ItemStack.EMPTY);
    }

    /**
     * The first matching recipe this machine may run. The recipe in progress is preferred so a
     * run is not swapped for another match; recipes that require core synthesis are skipped
     * unless the Core Synthesis specialization is installed.
     */
    @Nullable
    private RecipeHolder<EnergizerRecipe> findRecipe(ServerLevel level, ProductionInput input) {
        // With every input empty the recipe scan is skipped, and serverTick takes the no-recipe
        // branch.
        if (input.getItem(0).isEmpty() && input.getItem(1).isEmpty() && input.getItem(2).isEmpty()) {
            return null;
        }
        boolean coreSynthesis = coreSynthesisInstalled();
        RecipeHolder<EnergizerRecipe> found = null;
        // Every energizing recipe is tested on every tick the machine has any input.
        for (RecipeHolder<EnergizerRecipe> holder : level.recipeAccess().recipeMap().byType(MachineRecipes.ENERGIZING.get())) {
            EnergizerRecipe recipe = holder.value();
            if (recipe.requiresCoreSynthesis() && !coreSynthesis) {
                continue;
            }
            if (!recipe.matches(input, level)) {
                continue;
            }
            // The recipe in progress returns at once. Otherwise the first match in the map's
            // iteration order is used.
            if (holder.id().equals(processingRecipe)) {
                return holder;
            }
            if (found == null) {
                found = holder;
            }
        }
        return found;
    }

    private boolean canAcceptResult(ItemStack result) {
        // An empty result counts as not acceptable, so a recipe that assembles nothing never draws
        // energy.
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
        // The stricter of the container limit and the item's own limit applies. For example, 60
        // held plus 8 produced is 68, above 64, so the machine stalls.
        int limit = Math.min(getMaxStackSize(result), result.getMaxStackSize());
        return current.getCount() + result.getCount() <= limit;
    }

    private void finishRecipe(ItemStack result, EnergizerRecipe recipe) {
        ItemStack output = items.get(SLOT_OUTPUT);
        if (output.isEmpty()) {
            // A copy goes into the slot, so later growth of the output does not touch the
            // assembled stack.
            items.set(SLOT_OUTPUT, result.copy());
        } else {
            output.grow(result.getCount());
        }
        // Each input gives up the count its ingredient asks for; an absent ingredient counts 0.
        items.get(SLOT_PRIMARY_INPUT).shrink(recipe.primaryCount());
        items.get(SLOT_SECONDARY_INPUT).shrink(recipe.secondaryCount());
        items.get(SLOT_TERTIARY_INPUT).shrink(recipe.tertiaryCount());
        if (level != null) {
            // Lets comparators next to the block re-read the changed contents.
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
            level.playSound(null, worldPosition, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 0.35F, 1.6F);
        }
    }

    private int installedModuleCount(MachineModuleType type) {
        // Counts modules of the given type across both generic module slots; the specialization
        // slot is not included.
        return MachineModuleInventoryRules.installedCount(this, SLOT_FIRST_MODULE, SLOT_SECOND_MODULE, type);
    }

    private boolean coreSynthesisInstalled() {
        ItemStack specialization = items.get(SLOT_SPECIALIZATION);
        // Only the specialization slot can unlock core synthesis recipes.
        return specialization.getItem() instanceof MachineModuleItem module
                && module.type() == MachineModuleType.CORE_SYNTHESIS;
    }

    private int processingTicks() {
        // Both tuning calls take the live flag and module counts, so toggling overclock or
        // swapping modules changes them on the next tick.
        return EnergizerTuning.processingTicks(overclockEnabled, installedModuleCount(MachineModuleType.ACCELERATION));
    }

    private int energyPerTick() {
        return EnergizerTuning.energyPerTick(overclockEnabled,
                installedModuleCount(MachineModuleType.ACCELERATION), installedModuleCount(MachineModuleType.EFFICIENCY));
    }

    private int extractInternal(int amount) {
        // A root transaction that commits only when something was extracted; otherwise closing it
        // rolls back.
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

    @Nullable
    public EnergyHandler energyFor(@Nullable Direction direction) {
        // Unsided (internal) access ignores the side configuration.
        if (direction == null) {
            // A fresh view is made on each call, fixed to BOTH, so it accepts and gives energy
            // whatever the face settings are.
            return new SidedEnergyView(null, MachineConnectionMode.BOTH);
        }
        // Sided views carry no fixed mode, so each call checks the current mode for that world
        // side.
        return energyViews.computeIfAbsent(direction, side -> new SidedEnergyView(side, null));
    }

    @Nullable
    public ResourceHandler<ItemResource> itemsFor(@Nullable Direction direction) {
        if (direction == null) {
            // There is no unsided item access; callers must name a face.
            return null;
        }
        // The wrapper routes through getSlotsForFace and the canPlace and canTake checks for that
        // side, so the item modes and recipe filters apply to it.
        return itemViews.computeIfAbsent(direction, side -> new WorldlyContainerWrapper(this, side));
    }

    private Direction front() {
        BlockState state = getBlockState();
        // Falls back to NORTH when the state has no FACING property, so side lookups never fail.
        return state.hasProperty(EnergizerBlock.FACING) ? state.getValue(EnergizerBlock.FACING) : Direction.NORTH;
    }

    private MachineConnectionMode energyMode(Direction worldSide) {
        // The world side is turned into a relative face using the current front, so rotating the
        // block moves the configured sides with it.
        return sides.energy(front(), worldSide);
    }

    private MachineConnectionMode itemMode(Direction worldSide) {
        return sides.items(front(), worldSide);
    }

    private void startOverclockCooldown() {
        // A cooldown starts only if overclock is on and work was done. The work counter is cleared
        // in every case, so calling this again adds nothing.
        if (overclockEnabled && overclockWorkTicks > 0) {
            cooldownTotal = MachineOverclockTuning.cooldownTicks(overclockWorkTicks);
            cooldownTicks = cooldownTotal;
        }
        overclockWorkTicks = 0;
    }

    /**
     * Button ids: 3 toggles overclock; 10-15 cycle the energy mode of each relative face, 16
     * disables all energy sides; 20-25 cycle item modes, 26 disables all item sides.
     */
    public boolean handleButton(Player player, int buttonId) {
        if (buttonId == 3) {
            // Refused mid-recipe, and during a cooldown unless it turns overclock off.
            if (processTicks > 0 || cooldownTicks > 0 && !overclockEnabled) {
                return false;
            }
            // Turning overclock off after overclocked work starts that work's cooldown before the
            // flag flips.
            if (overclockEnabled && overclockWorkTicks > 0) {
                startOverclockCooldown();
            }
            overclockEnabled = !overclockEnabled;
            if (overclockEnabled) {
                // Turning overclock on starts counting work from zero.
                overclockWorkTicks = 0;
            }
        } else if (buttonId == 16) {
            sides.disableAllEnergy();
        } else if (buttonId == 26) {
            sides.disableAllItems();
        } else if (buttonId >= 10 && buttonId < 16) {
            // The offset indexes the faces in ordinal order; for example, id 12 cycles the third
            // face.
            sides.cycleEnergy(MachineRelativeFace.values()[buttonId - 10]);
        } else if (buttonId >= 20 && buttonId < 26) {
            sides.cycleItems(MachineRelativeFace.values()[buttonId - 20]);
        } else {
            return false;
        }
        // Every accepted button saves the change and pushes it to clients; ids that are not
        // handled return false without either.
        changedAndSync();
        return true;
    }

    private void changedAndSync() {
        setChanged();
        // On a client this only marks the entity dirty.
        if (level != null && !level.isClientSide()) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A fresh list makes slots missing from the save come back empty instead of keeping old
        // stacks.
        items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
        // Energy is read as a long and clamped to between 0 and CAPACITY before the int cast.
        energy.set((int) Math.max(0L, Math.min(EnergizerTuning.CAPACITY, input.getLongOr(ENERGY_KEY, 0L))));
        processTicks = Math.max(0, input.getIntOr(PROCESS_TICKS_KEY, 0));
        processTotal = Math.max(0, input.getIntOr(PROCESS_TOTAL_KEY, 0));
        processingRecipe = input.read(PROCESS_RECIPE_KEY, Recipe.KEY_CODEC).orElse(null);
        overclockEnabled = input.getBooleanOr(OVERCLOCK_KEY, false);
        overclockWorkTicks = Math.max(0, input.getIntOr(OVERCLOCK_WORK_TICKS_KEY, 0));
        cooldownTicks = Math.max(0, input.getIntOr(COOLDOWN_TICKS_KEY, 0));
        // cooldownTotal is never below cooldownTicks and defaults to it when the key is missing,
        // so the screen never shows a remaining time larger than the total.
        cooldownTotal = Math.max(cooldownTicks, input.getIntOr(COOLDOWN_TOTAL_KEY, cooldownTicks));
        if (processTotal > 0) {
            // Same rule as a mid-run total change. For example, a save with 100 of 100 loads as
            // 99, so completion still needs one powered tick.
            processTicks = Math.min(processTicks, processTotal - 1);
        }
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            // A missing key keeps the face's current mode, which is the default from the
            // constructor.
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

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        // Stored as a long to match the long read on load.
        output.putLong(ENERGY_KEY, storedEnergy());
        output.putInt(PROCESS_TICKS_KEY, processTicks);
        output.putInt(PROCESS_TOTAL_KEY, processTotal);
        // A null key writes nothing, and loading then reads it back as null.
        output.storeNullable(PROCESS_RECIPE_KEY, Recipe.KEY_CODEC, processingRecipe);
        output.putBoolean(OVERCLOCK_KEY, overclockEnabled);
        output.putInt(OVERCLOCK_WORK_TICKS_KEY, overclockWorkTicks);
        output.putInt(COOLDOWN_TICKS_KEY, cooldownTicks);
        output.putInt(COOLDOWN_TOTAL_KEY, cooldownTotal);
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            output.putInt(ENERGY_SIDE_PREFIX + face.ordinal(), sides.energy(face).ordinal());
            output.putInt(ITEM_SIDE_PREFIX + face.ordinal(), sides.items(face).ordinal());
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients get the items too, since the renderer shows the input being charged.
        return saveCustomOnly(registries);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the tag from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("block.arcane_realms_industrialized.energizer");
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        // The menu receives this container and the live data view, so slot contents and screen
        // values stay current while it is open.
        return new EnergizerMenu(containerId, inventory, this, data, ContainerLevelAccess.create(level, worldPosition));
    }

    @Override
    public int getContainerSize() {
        return SLOT_COUNT;
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        // The base container reads and writes slots through this list.
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Module and specialization slots follow the shared module rules for this machine type.
        if (slot == SLOT_FIRST_MODULE || slot == SLOT_SECOND_MODULE || slot == SLOT_SPECIALIZATION) {
            return MachineModuleInventoryRules.canPlace(this, slot, SLOT_FIRST_MODULE, SLOT_SECOND_MODULE,
                    SLOT_SPECIALIZATION, MachineModuleTarget.ENERGIZER, stack);
        }
        int position = inputPosition(slot);
        // The output and any non-input slot reject every stack, as do empty stacks.
        if (position < 0 || stack.isEmpty()) {
            return false;
        }
        // Without a server level any stack is accepted; on the server the stack must fit the
        // ingredient at this position of some energizing recipe.
        if (!(level instanceof ServerLevel serverLevel)) {
            return true;
        }
        for (RecipeHolder<EnergizerRecipe> holder : serverLevel.recipeAccess().recipeMap().byType(MachineRecipes.ENERGIZING.get())) {
            // Position 0 always has an ingredient; optional positions without one count as no
            // match.
            if (ingredientAt(holder.value(), position).map(ingredient -> ingredient.test(stack)).orElse(false)) {
                return true;
            }
        }
        return false;
    }

    /** The recipe position (0 primary, 1 secondary, 2 tertiary) of an input slot, or -1. */
    private static int inputPosition(int slot) {
        // Maps a slot to its recipe position by a linear search of INPUT_SLOTS; for example, slot
        // 6 gives 2.
        for (int position = 0; position < INPUT_SLOTS.length; position++) {
            if (INPUT_SLOTS[position] == slot) {
                return position;
            }
        }
        return -1;
    }

    private static Optional<Ingredient> ingredientAt(EnergizerRecipe recipe, int position) {
        return switch (position) {
            case 0 -> Optional.of(recipe.primaryIngredient());
            case 1 -> recipe.secondaryIngredient();
            // Only positions 0 to 2 are passed in, so the default branch serves the tertiary
            // position.
            default -> recipe.tertiaryIngredient();
        };
    }

    @Override
    public int[] getSlotsForFace(Direction direction) {
        // Slots are chosen from the face's item mode read at call time.
        return switch (itemMode(direction)) {
            case DISABLED -> NO_SLOTS;
            case INPUT -> INPUT_SLOTS;
            case OUTPUT -> OUTPUT_SLOTS;
            case BOTH -> BOTH_SLOTS;
        };
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction direction) {
        // A null direction is rejected. The output slot fails the inputPosition check, so even a
        // face in BOTH mode cannot insert into it.
        return direction != null && itemMode(direction).allowsInput() && inputPosition(slot) >= 0
                && canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) {
        // Automation only ever takes finished results.
        return itemMode(direction).allowsOutput() && slot == SLOT_OUTPUT;
    }

    @Override
    public BlockPos arcaneEndpointPosition() {
        // The endpoint index uses this position to find the machine.
        return worldPosition;
    }

    @Override
    public boolean isArcaneEndpointLoaded() {
        // Counts as loaded only while it has a level, its chunk is present and it has not been
        // removed.
        return level != null && level.hasChunkAt(worldPosition) && !isRemoved();
    }

    @Override
    public ArcaneEndpointType arcaneEndpointType() {
        return ArcaneEndpointType.ENERGIZER;
    }

    @Override
    public Direction arcaneWorldFace(MachineRelativeFace face) {
        // Relative faces become world sides through the current front, just as the side lookups
        // do.
        return face.toWorld(front());
    }

    @Override
    public EnergyHandler arcaneEnergy(MachineRelativeFace face) {
        // Returns the cached sided view, so the face's energy mode still applies.
        return energyFor(arcaneWorldFace(face));
    }

    @Override
    public ResourceHandler<ItemResource> arcaneItemInput(MachineRelativeFace face) {
        // Input and output share the same per-side wrapper; the face's item mode and slot rules
        // decide which way items move.
        return itemsFor(arcaneWorldFace(face));
    }

    @Override
    public ResourceHandler<ItemResource> arcaneItemOutput(MachineRelativeFace face) {
        // The wrapper only allows taking from the output slot, and only when the face allows
        // output.
        return itemsFor(arcaneWorldFace(face));
    }

    /**
     * Either worldSide is set and the mode is looked up, or fixedMode is set for unsided access.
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
            // fixedMode takes priority, so the unsided view never reads the side configuration.
            return fixedMode != null ? fixedMode : energyMode(worldSide);
        }

        @Override
        public int insert(int maxAmount, TransactionContext transaction) {
            // Inserts into the shared buffer under the caller's transaction, so a rollback by the
            // caller undoes it.
            return mode().allowsInput() ? energy.insert(maxAmount, transaction) : 0;
        }

        @Override
        public int extract(int maxAmount, TransactionContext transaction) {
            // Extraction is allowed only on faces whose mode allows output; the default INPUT
            // faces give back nothing.
            return mode().allowsOutput() ? energy.extract(maxAmount, transaction) : 0;
        }

        @Override
        public long getAmountAsLong() {
            // The amount is reported whatever the face's mode, so a face that blocks transfer
            // still shows the stored energy.
            return storedEnergy();
        }

        @Override
        public long getCapacityAsLong() {
            return EnergizerTuning.CAPACITY;
        }
    }

    /** The 21 values the processing machine screen reads; 9-14 and 15-20 are side mode ordinals. */
    private final class EnergizerData implements ContainerData {
        @Override
        public int get(int index) {
            // Every value is computed on read from the live fields, so the menu always sees the
            // current state.
            if (index == DATA_ENERGY) {
                return storedEnergy();
            }
            if (index == DATA_CAPACITY) {
                return EnergizerTuning.CAPACITY;
            }
            if (index == DATA_PROGRESS) {
                return processTicks;
            }
            if (index == DATA_TOTAL) {
                return processTotal;
            }
            if (index == DATA_WORKING) {
                BlockState state = getBlockState();
                // Working is read from the block state that serverTick sets, not from a separate
                // field.
                return state.hasProperty(EnergizerBlock.ACTIVE) && state.getValue(EnergizerBlock.ACTIVE) ? 1 : 0;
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
                // The index minus 9 picks the face; for example, index 11 is the third face's
                // energy mode.
                return sides.energy(MachineRelativeFace.values()[index - DATA_ENERGY_SIDE_START]).ordinal();
            }
            if (index >= DATA_ITEM_SIDE_START && index < DATA_COUNT) {
                return sides.items(MachineRelativeFace.values()[index - DATA_ITEM_SIDE_START]).ordinal();
            }
            // Indices outside 0 to 20 read as zero.
            return 0;
        }

        /** Menu writes are ignored; changes go through handleButton. */
        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            // Must match the ranges above, which depend on six faces.
            return DATA_COUNT;
        }
    }
}
