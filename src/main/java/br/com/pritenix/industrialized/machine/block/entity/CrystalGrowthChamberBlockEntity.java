/*
 * Runs the crystal growth chamber's server tick, inventory, energy buffer, saving and menu data on
 * the lower half of the chamber. Each tick registers the chamber with the arcane endpoint index
 * and matches the core slot against crystal growing recipes through a cached check. It then spends
 * energy on each powered tick and finishes a crystal once the tick count reaches the cycle length.
 * After the work it rewrites the block states of both halves so that ACTIVE, HAS_CORE and
 * GROWTH_STAGE match the chamber. Automation and the arcane network reach items and energy through
 * per-direction views, which read a fixed side layout against the current facing.
 */
package br.com.pritenix.industrialized.machine.block.entity;

import br.com.pritenix.industrialized.machine.CrystalGrowthChamberTuning;
import br.com.pritenix.industrialized.machine.MachineConnectionMode;
import br.com.pritenix.industrialized.machine.MachineRelativeFace;
import br.com.pritenix.industrialized.machine.MachineSideConfiguration;
import br.com.pritenix.industrialized.machine.arcane.ArcaneEndpointIndex;
import br.com.pritenix.industrialized.machine.arcane.ArcaneEndpointType;
import br.com.pritenix.industrialized.machine.arcane.NeoForgeArcaneEndpoint;
import br.com.pritenix.industrialized.machine.block.CrystalGrowthChamberBlock;
import br.com.pritenix.industrialized.machine.menu.CrystalGrowthChamberMenu;
import br.com.pritenix.industrialized.machine.registry.TechnologyBlockEntities;
import br.com.pritenix.industrialized.recipe.CrystalGrowingRecipe;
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
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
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
 * Crystal growth chamber, on the lower half of the two-block chamber: a core in slot 0 grows a
 * crystal into slot 1 over a fixed cycle. A core the recipe does not consume stays and grows
 * again. The growth stage is shown on both halves of the block.
 */
public final class CrystalGrowthChamberBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer, NeoForgeArcaneEndpoint {
    private static final int SLOT_CORE = 0;
    private static final int SLOT_OUTPUT = 1;
    private static final int SLOT_COUNT = 2;

    /** The 8 values the chamber screen reads. */
    private static final int DATA_ENERGY = 0;
    private static final int DATA_CAPACITY = 1;
    private static final int DATA_PROGRESS = 2;
    private static final int DATA_TOTAL = 3;
    private static final int DATA_WORKING = 4;
    private static final int DATA_ENERGY_PER_TICK = 5;
    private static final int DATA_STAGE = 6;
    private static final int DATA_HAS_CORE = 7;
    private static final int DATA_COUNT = 8;

    private static final String ENERGY_KEY = "Energy";
    private static final String PROCESS_TICKS_KEY = "ProcessTicks";
    private static final String PROCESS_RECIPE_KEY = "ProcessRecipe";

    /**
     * Shared by every face and every chamber, so a change to one of these arrays would affect them
     * all.
     */
    private static final int[] NO_SLOTS = new int[0];
    private static final int[] CORE_SLOT = new int[]{SLOT_CORE};
    private static final int[] OUTPUT_SLOT = new int[]{SLOT_OUTPUT};
    private static final int[] BOTH_SLOTS = new int[]{SLOT_CORE, SLOT_OUTPUT};

    /**
     * Reassigned by loadAdditional and setItems, so a reference held across those calls goes
     * stale.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
    /**
     * Holds the energy and item mode for each relative face. It is filled once in the constructor
     * and never changed elsewhere in this class.
     */
    private final MachineSideConfiguration sides = new MachineSideConfiguration();
    /**
     * energyFor and itemsFor cache views here per world direction, so repeated lookups return the
     * same handler.
     */
    private final Map<Direction, EnergyHandler> energyViews = new EnumMap<>(Direction.class);
    private final Map<Direction, ResourceHandler<ItemResource>> itemViews = new EnumMap<>(Direction.class);
    /**
     * A cached recipe lookup shared by serverTick and canPlaceItem.
     */
    private final RecipeManager.CachedCheck<SingleRecipeInput, CrystalGrowingRecipe> recipeCheck =
            RecipeManager.createCheck(MachineRecipes.CRYSTAL_GROWING.get());
    /**
     * A buffer of CAPACITY with MAX_TRANSFER as both the insert and extract limit. Every change
     * marks the block entity dirty through onEnergyChanged.
     */
    private final SimpleEnergyHandler energy = new SimpleEnergyHandler(
            CrystalGrowthChamberTuning.CAPACITY,
            CrystalGrowthChamberTuning.MAX_TRANSFER,
            CrystalGrowthChamberTuning.MAX_TRANSFER
    ) {
        @Override
        protected void onEnergyChanged(int previousAmount) {
            setChanged();
        }
    };
    /**
     * A live view for the menu that computes each value on every get rather than storing copies.
     */
    private final ContainerData data = new ChamberData();

    /**
     * Counts powered ticks spent on the current recipe. It resets to 0 when the recipe changes,
     * disappears or completes.
     */
    private int processTicks;
    /**
     * Id of the recipe that processTicks belongs to; null when no core grows anything.
     */
    @Nullable
    private ResourceKey<Recipe<?>> processingRecipe;

    public CrystalGrowthChamberBlockEntity(BlockPos pos, BlockState state) {
        super(TechnologyBlockEntities.CRYSTAL_GROWTH_CHAMBER.get(), pos, state);
        // Fixed layout (the chamber has no side configuration page): energy enters from every
        // face, cores from the back, sides and top, and crystals leave from the bottom.
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            // Every face takes energy in.
            sides.setEnergy(face, MachineConnectionMode.INPUT);
            // Items start disabled everywhere. The lines below open four faces, leaving the front
            // as the only face closed to items.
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
            CrystalGrowthChamberBlockEntity chamber
    ) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // Registration happens on every server tick before any work, even when the chamber is
        // idle.
        ArcaneEndpointIndex.register(serverLevel, chamber);

        ItemStack core = chamber.items.get(SLOT_CORE);
        // An empty core skips the lookup. Otherwise the cached check finds the growing recipe for
        // that core, or null if none matches.
        RecipeHolder<CrystalGrowingRecipe> recipe = core.isEmpty()
                ? null
                : chamber.recipeCheck.getRecipeFor(new SingleRecipeInput(core), serverLevel).orElse(null);
        boolean working = false;
        boolean changed = false;

        if (recipe == null) {
            // Removing the core (or a core that no longer grows anything) loses the progress.
            if (chamber.processTicks != 0 || chamber.processingRecipe != null) {
                chamber.processTicks = 0;
                chamber.processingRecipe = null;
                changed = true;
            }
        } else {
            // A different recipe from last tick restarts progress at 0; the same recipe keeps its
            // progress.
            if (!recipe.id().equals(chamber.processingRecipe)) {
                chamber.processTicks = 0;
                chamber.processingRecipe = recipe.id();
                changed = true;
            }
            ItemStack result = recipe.value().assemble(new SingleRecipeInput(core));
            // Example of a paused tick: with stored energy below ENERGY_PER_TICK, or an output
            // slot holding a different item, processTicks stays unchanged and working stays false.
            // The stored-energy check comes first, so extraction is only attempted when the full
            // amount is present.
            int energyPerTick = CrystalGrowthChamberTuning.ENERGY_PER_TICK;
            // Without room for the crystal or enough energy the growth pauses and keeps its
            // progress.
            if (chamber.canAcceptResult(result) && chamber.storedEnergy() >= energyPerTick
                    && chamber.extractInternal(energyPerTick) == energyPerTick) {
                // Each powered tick adds one. The cycle completes on the tick that brings
                // processTicks to PROCESSING_TICKS, then restarts at 0 with the recipe id kept, so
                // a core that is not consumed starts its next crystal at once.
                chamber.processTicks++;
                working = true;
                changed = true;
                if (chamber.processTicks >= CrystalGrowthChamberTuning.PROCESSING_TICKS) {
                    chamber.finishRecipe(result, recipe.value());
                    chamber.processTicks = 0;
                }
            }
        }

        // Read after the work, so the shown state includes this tick's progress or completion.
        boolean hasCore = chamber.hasCore();
        int stage = chamber.growthStage();
        // Writes the block state only when some shown value differs, which avoids a block update
        // on every tick.
        if (!shows(state, state.getValue(CrystalGrowthChamberBlock.FACING), working, hasCore, stage)) {
            state = display(state, state.getValue(CrystalGrowthChamberBlock.FACING), working, hasCore, stage);
            serverLevel.setBlock(pos, state, Block.UPDATE_ALL);
            changed = true;
        }
        // The upper half mirrors the lower one; it is set here too rather than relying on the
        // neighbour update alone.
        BlockPos upperPos = pos.above();
        BlockState upper = serverLevel.getBlockState(upperPos);
        Direction facing = state.getValue(CrystalGrowthChamberBlock.FACING);
        if (upper.is(state.getBlock()) && upper.getValue(CrystalGrowthChamberBlock.HALF) == DoubleBlockHalf.UPPER
                && !shows(upper, facing, working, hasCore, stage)) {
            serverLevel.setBlock(upperPos, display(upper, facing, working, hasCore, stage), Block.UPDATE_ALL);
        }
        // Progress, recipe changes and lower-half state changes set changed. A change to the upper
        // half alone does not.
        if (changed) {
            setChanged(serverLevel, pos, state);
        }
    }

    /** Whether a half already shows this facing, working flag, core and growth stage. */
    private static boolean shows(BlockState state, Direction facing, boolean working, boolean hasCore, int stage) {
        // Compares all four shown properties. FACING is included because the upper half takes it
        // from the lower one.
        return state.getValue(CrystalGrowthChamberBlock.FACING) == facing
                && state.getValue(CrystalGrowthChamberBlock.ACTIVE) == working
                && state.getValue(CrystalGrowthChamberBlock.HAS_CORE) == hasCore
                && state.getValue(CrystalGrowthChamberBlock.GROWTH_STAGE) == stage;
    }

    private static BlockState display(BlockState state, Direction facing, boolean working, boolean hasCore, int stage) {
        return state
                .setValue(CrystalGrowthChamberBlock.FACING, facing)
                .setValue(CrystalGrowthChamberBlock.ACTIVE, working)
                .setValue(CrystalGrowthChamberBlock.HAS_CORE, hasCore)
                .setValue(CrystalGrowthChamberBlock.GROWTH_STAGE, stage);
    }

    private boolean hasCore() {
        return !items.get(SLOT_CORE).isEmpty();
    }

    private int growthStage() {
        return CrystalGrowthChamberTuning.visualStage(processTicks, CrystalGrowthChamberTuning.PROCESSING_TICKS, hasCore());
    }

    private boolean canAcceptResult(ItemStack result) {
        // An empty result never fits, so a recipe that assembles nothing never advances.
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
        // Example: 60 crystals in a stack with a maximum of 64 accept a result of 4 (64 fits) but
        // not 5 (65).
        return current.getCount() + result.getCount() <= current.getMaxStackSize();
    }

    private void finishRecipe(ItemStack result, CrystalGrowingRecipe recipe) {
        ItemStack output = items.get(SLOT_OUTPUT);
        if (output.isEmpty()) {
            // Copied because the stored stack is later grown in place by following cycles.
            items.set(SLOT_OUTPUT, result.copy());
        } else {
            // canAcceptResult passed this tick, so the grown count stays within the maximum stack
            // size.
            output.grow(result.getCount());
        }
        if (recipe.consumesInput()) {
            // Only consuming recipes take the core. Shrinking the last one leaves the slot empty,
            // which ends growth on the next tick.
            items.get(SLOT_CORE).shrink(1);
        }
        if (level != null) {
            // Signals comparators that the inventory changed, then plays a chime with no excluded
            // player, so all nearby players hear it.
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
            level.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.8F, 1.0F);
        }
    }

    private int extractInternal(int amount) {
        // Opens a root transaction and commits it only when something was drawn; a zero extraction
        // is closed without commit.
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
        // A null direction gets a new unrestricted view on each call, allowing insert and extract
        // whatever the side layout says.
        if (direction == null) {
            return new SidedEnergyView(null, MachineConnectionMode.BOTH);
        }
        // Per-side views read the side layout on every operation, so a change of facing applies
        // without rebuilding cached views.
        return energyViews.computeIfAbsent(direction, side -> new SidedEnergyView(side, null));
    }

    @Nullable
    public ResourceHandler<ItemResource> itemsFor(@Nullable Direction direction) {
        if (direction == null) {
            // There is no unsided item access; callers with a null direction get null.
            return null;
        }
        // The wrapper goes through getSlotsForFace and the place and take checks for that side.
        return itemViews.computeIfAbsent(direction, side -> new WorldlyContainerWrapper(this, side));
    }

    private Direction front() {
        BlockState state = getBlockState();
        // Falls back to north if the current state lacks FACING.
        return state.hasProperty(CrystalGrowthChamberBlock.FACING)
                ? state.getValue(CrystalGrowthChamberBlock.FACING)
                : Direction.NORTH;
    }

    private MachineConnectionMode energyMode(Direction worldSide) {
        // The mode depends on both the front and the world side, so rotating the chamber changes
        // which world sides take energy.
        return sides.energy(front(), worldSide);
    }

    private MachineConnectionMode itemMode(Direction worldSide) {
        return sides.items(front(), worldSide);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
        // The list is reset first, so slots absent from the save load as empty instead of keeping
        // old stacks.
        ContainerHelper.loadAllItems(input, items);
        // Read as a long and clamped to 0..CAPACITY before narrowing to int, so a negative or
        // oversized saved value cannot overfill the buffer.
        energy.set((int) Math.max(0L, Math.min(CrystalGrowthChamberTuning.CAPACITY, input.getLongOr(ENERGY_KEY, 0L))));
        // A loaded run is always at least one powered tick short of completion.
        processTicks = Math.max(0, Math.min(CrystalGrowthChamberTuning.PROCESSING_TICKS - 1,
                input.getIntOr(PROCESS_TICKS_KEY, 0)));
        // A missing key loads as null. In that case serverTick restarts progress at 0 for any
        // recipe that matches, whatever processTicks was loaded.
        processingRecipe = input.read(PROCESS_RECIPE_KEY, Recipe.KEY_CODEC).orElse(null);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        // Written as a long to match the getLongOr read.
        output.putLong(ENERGY_KEY, storedEnergy());
        output.putInt(PROCESS_TICKS_KEY, processTicks);
        // No value is stored when no recipe is set.
        output.storeNullable(PROCESS_RECIPE_KEY, Recipe.KEY_CODEC, processingRecipe);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the same custom data as the save: items, energy, progress and recipe id.
        return saveCustomOnly(registries);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the data from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("block.arcane_realms_industrialized.crystal_growth_chamber");
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new CrystalGrowthChamberMenu(containerId, inventory, this, data,
                ContainerLevelAccess.create(level, worldPosition));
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

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Only the core slot accepts stacks through this check; the output slot always refuses.
        if (slot != SLOT_CORE || stack.isEmpty()) {
            return false;
        }
        // Without a server level any stack is accepted; on the server it must be the core of a
        // crystal growing recipe.
        return !(level instanceof ServerLevel serverLevel)
                || recipeCheck.getRecipeFor(new SingleRecipeInput(stack), serverLevel).isPresent();
    }

    @Override
    public int[] getSlotsForFace(Direction direction) {
        // Example: with the default layout, the bottom face exposes only the output slot and the
        // front exposes none.
        return switch (itemMode(direction)) {
            case DISABLED -> NO_SLOTS;
            case INPUT -> CORE_SLOT;
            case OUTPUT -> OUTPUT_SLOT;
            case BOTH -> BOTH_SLOTS;
        };
    }

    /**
     * A null direction is always refused. The count check applies to the offered stack.
     */
    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction direction) {
        // The chamber holds a single core, so automation inserts one only into an empty core slot.
        return direction != null && itemMode(direction).allowsInput() && slot == SLOT_CORE
                && items.get(SLOT_CORE).isEmpty() && stack.getCount() <= 1 && canPlaceItem(slot, stack);
    }

    /**
     * Both the face mode and the slot must allow the take; with the default layout only the bottom
     * face allows output.
     */
    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) {
        // Automation never pulls the core out, only grown crystals.
        return itemMode(direction).allowsOutput() && slot == SLOT_OUTPUT;
    }

    @Override
    public BlockPos arcaneEndpointPosition() {
        return worldPosition;
    }

    @Override
    public boolean isArcaneEndpointLoaded() {
        // Counts as loaded only while the level exists, the chunk at the chamber is loaded, and
        // the block entity is not removed.
        return level != null && level.hasChunkAt(worldPosition) && !isRemoved();
    }

    @Override
    public ArcaneEndpointType arcaneEndpointType() {
        return ArcaneEndpointType.CRYSTAL_GROWTH_CHAMBER;
    }

    @Override
    public Direction arcaneWorldFace(MachineRelativeFace face) {
        // Relative faces turn with the chamber, so the arcane network sees the same relative
        // layout at any facing.
        return face.toWorld(front());
    }

    @Override
    public EnergyHandler arcaneEnergy(MachineRelativeFace face) {
        return energyFor(arcaneWorldFace(face));
    }

    @Override
    public ResourceHandler<ItemResource> arcaneItemInput(MachineRelativeFace face) {
        // Input and output share one sided handler, and the face's item mode decides which way
        // items may move.
        return itemsFor(arcaneWorldFace(face));
    }

    @Override
    public ResourceHandler<ItemResource> arcaneItemOutput(MachineRelativeFace face) {
        return itemsFor(arcaneWorldFace(face));
    }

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
            // A fixed mode overrides the side layout; otherwise the mode is looked up afresh on
            // every call.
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

        @Override
        public long getAmountAsLong() {
            // Amount and capacity are reported whatever the mode, so a side that refuses transfers
            // still shows the buffer.
            return storedEnergy();
        }

        @Override
        public long getCapacityAsLong() {
            return CrystalGrowthChamberTuning.CAPACITY;
        }
    }

    /** Energy, capacity, progress, cycle length, working, energy per tick, stage, core present. */
    private final class ChamberData implements ContainerData {
        @Override
        public int get(int index) {
            return switch (index) {
                case DATA_ENERGY -> storedEnergy();
                case DATA_CAPACITY -> CrystalGrowthChamberTuning.CAPACITY;
                case DATA_PROGRESS -> processTicks;
                case DATA_TOTAL -> CrystalGrowthChamberTuning.PROCESSING_TICKS;
                case DATA_WORKING -> {
                    // Reads ACTIVE from the block state, so the screen shows what serverTick last
                    // wrote.
                    BlockState state = getBlockState();
                    yield state.hasProperty(CrystalGrowthChamberBlock.ACTIVE)
                            && state.getValue(CrystalGrowthChamberBlock.ACTIVE) ? 1 : 0;
                }
                case DATA_ENERGY_PER_TICK -> CrystalGrowthChamberTuning.ENERGY_PER_TICK;
                case DATA_STAGE -> growthStage();
                case DATA_HAS_CORE -> hasCore() ? 1 : 0;
                // Unknown indices read as 0.
                default -> 0;
            };
        }

        /** Menu writes are ignored. */
        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    }
}
