/*
 * Holds a fixed set of large-capacity item slots that act as a vanilla container, a menu source, a
 * sided transfer endpoint and an arcane storage node. On a server, the block entity registers
 * itself with ArcaneStorageNodeIndex when loaded. Item changes made through the Container methods
 * go through markInventoryChanged into setChanged, which also refreshes comparator output. The
 * openers counter turns player opens and closes into the block's OPEN property plus sounds; on the
 * client, clientTick follows that property and eases a lift value that liftOffset exposes for
 * rendering. Saving writes each non-empty slot as a one-item prototype plus a count, and loading
 * rebuilds the list from scratch.
 */
package br.com.pritenix.industrialized.machine.block.entity;

import br.com.pritenix.industrialized.machine.ArcaneContainerTuning;
import br.com.pritenix.industrialized.machine.arcane.ArcaneStorageNode;
import br.com.pritenix.industrialized.machine.arcane.ArcaneStorageNodeIndex;
import br.com.pritenix.industrialized.machine.block.ArcaneContainerBlock;
import br.com.pritenix.industrialized.machine.menu.ArcaneContainerMenu;
import br.com.pritenix.industrialized.machine.registry.TechnologyBlockEntities;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ContainerOpenersCounter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.WorldlyContainerWrapper;
import net.neoforged.neoforge.transfer.transaction.RootCommitJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

/**
 * Block entity for a 45-slot container whose slots hold up to 2048 items each, exposed both as a
 * vanilla Container and as an arcane storage node.
 */
public final class ArcaneContainerBlockEntity extends BlockEntity implements WorldlyContainer, MenuProvider, ArcaneStorageNode {
    private static final String STORAGE_VERSION_KEY = "StorageVersion";
    private static final String ITEMS_KEY = "ArcaneItems";
    private static final String SLOT_KEY = "Slot";
    private static final String ITEM_KEY = "Item";
    private static final String COUNT_KEY = "Count";
    private static final int STORAGE_VERSION = 1;
    /**
     * Shared array of every slot index, built once and returned for every face, so each side can
     * reach all slots.
     */
    private static final int[] ALL_SLOTS = createAllSlots();

    /**
     * Always SLOT_COUNT (45) slots; getContainerSize, ALL_SLOTS and loadAdditional assume the same size.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(
            ArcaneContainerTuning.SLOT_COUNT,
            ItemStack.EMPTY
    );
    /**
     * Sided transfer views cached per direction by itemsFor, so repeated lookups reuse one wrapper
     * per face.
     */
    private final Map<Direction, ResourceHandler<ItemResource>> itemViews = new EnumMap<>(Direction.class);
    /**
     * Journal whose commit callback is inventoryTransferCommitted; onTransfer registers it with
     * each transfer transaction so a committed transfer marks the block changed.
     */
    private final RootCommitJournal inventoryTransferJournal = new RootCommitJournal(this::inventoryTransferCommitted);
    /**
     * Tracks which players have this container open: the first opener sets OPEN and plays the open
     * chime, the last to leave clears it and plays the close chime, and every count change
     * refreshes comparator output.
     */
    private final ContainerOpenersCounter openersCounter = new ContainerOpenersCounter() {
        @Override
        protected void onOpen(Level level, BlockPos pos, BlockState state) {
            ArcaneContainerBlockEntity.this.setOpenState(level, state, true);
            ArcaneContainerBlockEntity.this.playOpenSound(level);
        }

        @Override
        protected void onClose(Level level, BlockPos pos, BlockState state) {
            ArcaneContainerBlockEntity.this.setOpenState(level, state, false);
            ArcaneContainerBlockEntity.this.playCloseSound(level);
        }

        @Override
        protected void openerCountChanged(
                Level level,
                BlockPos pos,
                BlockState state,
                int previousCount,
                int newCount
        ) {
            level.updateNeighbourForOutputSignal(pos, state.getBlock());
        }

        @Override
        public boolean isOwnContainer(Player player) {
            // A player counts as an opener only while their open menu is an ArcaneContainerMenu
            // backed by this exact block entity, not merely any menu of that type.
            return player.containerMenu instanceof ArcaneContainerMenu menu
                    && menu.container() == ArcaneContainerBlockEntity.this;
        }
    };
    /**
     * Client-only animation state: the lift value this tick and last tick, the value when the
     * current transition began, its 0..1 progress (1 means settled) and the open state being
     * animated toward.
     */
    private float previousClientLiftUnits;
    private float clientLiftUnits;
    private float clientTransitionStartUnits;
    private float clientTransitionProgress = 1.0F;
    private boolean clientTargetOpen;

    public ArcaneContainerBlockEntity(BlockPos pos, BlockState state) {
        super(TechnologyBlockEntities.ARCANE_CONTAINER.get(), pos, state);
    }

    /**
     * On a server, registers this block entity in the arcane storage index so it can be found as a
     * storage node.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel serverLevel) {
            ArcaneStorageNodeIndex.register(serverLevel, this);
        }
        // A container saved while open gets a tick so its openers can be rechecked.
        if (level != null
                && !level.isClientSide()
                && getBlockState().hasProperty(ArcaneContainerBlock.OPEN)
                && getBlockState().getValue(ArcaneContainerBlock.OPEN)) {
            level.scheduleTick(worldPosition, getBlockState().getBlock(), 1);
        }
    }

    /**
     * Advances the lid animation one tick toward the OPEN property's value. A change of target
     * restarts progress at 0 from the current lift, so reversing mid-animation continues from
     * where the lid is rather than jumping. Progress grows by 1/duration per tick; with a 10-tick
     * duration it reaches 1 after 10 ticks.
     */
    public static void clientTick(
            Level level,
            BlockPos pos,
            BlockState state,
            ArcaneContainerBlockEntity container
    ) {
        // Saved before any change so liftOffset can interpolate between the last two ticks.
        container.previousClientLiftUnits = container.clientLiftUnits;
        boolean targetOpen = state.hasProperty(ArcaneContainerBlock.OPEN)
                && state.getValue(ArcaneContainerBlock.OPEN);
        if (targetOpen != container.clientTargetOpen) {
            container.clientTargetOpen = targetOpen;
            container.clientTransitionStartUnits = container.clientLiftUnits;
            container.clientTransitionProgress = 0.0F;
        }
        // Once settled, the lift is pinned to its exact end value so rounding never leaves it
        // slightly off.
        if (container.clientTransitionProgress >= 1.0F) {
            container.clientLiftUnits = targetOpen ? ArcaneContainerTuning.LIFT_UNITS : 0.0F;
            return;
        }
        int duration = targetOpen
                ? ArcaneContainerTuning.OPEN_TICKS
                : ArcaneContainerTuning.CLOSE_TICKS;
        container.clientTransitionProgress = Math.min(
                1.0F,
                container.clientTransitionProgress + 1.0F / duration
        );
        // The easing curve is normalised to 0..1 by dividing by LIFT_UNITS, then used to blend
        // from the start value; opening from 0 with a factor of 0.5 gives half of LIFT_UNITS.
        if (targetOpen) {
            float factor = ArcaneContainerTuning.openingLiftUnits(container.clientTransitionProgress)
                    / ArcaneContainerTuning.LIFT_UNITS;
            container.clientLiftUnits = container.clientTransitionStartUnits
                    + (ArcaneContainerTuning.LIFT_UNITS - container.clientTransitionStartUnits) * factor;
        } else {
            float factor = ArcaneContainerTuning.closingLiftUnits(container.clientTransitionProgress)
                    / ArcaneContainerTuning.LIFT_UNITS;
            // Closing scales the start height down, so a lid that was only half raised closes from
            // half height.
            container.clientLiftUnits = container.clientTransitionStartUnits * factor;
        }
        // Snaps to the exact end value on the tick that progress reaches 1.
        if (container.clientTransitionProgress >= 1.0F) {
            container.clientLiftUnits = targetOpen ? ArcaneContainerTuning.LIFT_UNITS : 0.0F;
        }
    }

    /**
     * Blends the previous and current lift by the frame's partial tick and divides by 16, so 8
     * units give an offset of 0.5.
     */
    public float liftOffset(float partialTicks) {
        float units = previousClientLiftUnits
                + (clientLiftUnits - previousClientLiftUnits) * partialTicks;
        return units / 16.0F;
    }

    /**
     * Returns no view for a null side; each non-null side gets one WorldlyContainerWrapper, built
     * on first request and then reused.
     */
    public @Nullable ResourceHandler<ItemResource> itemsFor(@Nullable Direction direction) {
        if (direction == null) {
            return null;
        }
        return itemViews.computeIfAbsent(
                direction,
                side -> new WorldlyContainerWrapper(this, side)
        );
    }

    @Override
    public BlockPos arcaneStoragePosition() {
        return worldPosition;
    }

    @Override
    public boolean isArcaneStorageLoaded() {
        // Counts as loaded only while attached to a level, its chunk is present and the block
        // entity has not been removed.
        return level != null && level.hasChunkAt(worldPosition) && !isRemoved();
    }

    @Override
    public Container arcaneStorageInventory() {
        return this;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Starts from an empty list so slots absent from the saved data end up empty rather than
        // keeping old contents.
        items = NonNullList.withSize(ArcaneContainerTuning.SLOT_COUNT, ItemStack.EMPTY);
        // Data without a version key is read as the current version; any other version is left
        // unread, leaving every slot empty.
        int storageVersion = input.getIntOr(STORAGE_VERSION_KEY, STORAGE_VERSION);
        if (storageVersion != STORAGE_VERSION) {
            return;
        }

        for (ValueInput entry : input.childrenListOrEmpty(ITEMS_KEY)) {
            // Entries with a missing or out-of-range slot, a missing item or a non-positive count
            // are skipped; larger counts are clamped, so a saved count above SLOT_CAPACITY loads
            // as SLOT_CAPACITY.
            int slot = entry.getIntOr(SLOT_KEY, -1);
            int count = entry.getIntOr(COUNT_KEY, 0);
            ItemStack prototype = entry.read(ITEM_KEY, ItemStack.CODEC).orElse(ItemStack.EMPTY);
            if (slot >= 0 && slot < items.size() && !prototype.isEmpty() && count > 0) {
                items.set(
                        slot,
                        prototype.copyWithCount(Math.min(count, ArcaneContainerTuning.SLOT_CAPACITY))
                );
            }
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt(STORAGE_VERSION_KEY, STORAGE_VERSION);
        ValueOutput.ValueOutputList savedItems = output.childrenList(ITEMS_KEY);
        // Only non-empty slots are written, matching loadAdditional, which treats every unlisted
        // slot as empty.
        for (int slot = 0; slot < items.size(); slot++) {
            ItemStack stack = items.get(slot);
            if (stack.isEmpty()) {
                continue;
            }

            // The item is stored as a single-count prototype; the real count is kept separately.
            ValueOutput entry = savedItems.addChild();
            entry.putInt(SLOT_KEY, slot);
            entry.store(ITEM_KEY, ItemStack.CODEC, stack.copyWithCount(1));
            entry.putInt(COUNT_KEY, stack.getCount());
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.arcane_realms_industrialized.arcane_container");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new ArcaneContainerMenu(
                containerId,
                inventory,
                this,
                ContainerLevelAccess.create(level, worldPosition)
        );
    }

    @Override
    public int getContainerSize() {
        return ArcaneContainerTuning.SLOT_COUNT;
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : items) {
            if (!stack.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        // Out-of-range indexes read as EMPTY instead of throwing.
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // Rejects bad slots and non-positive amounts before touching the list.
        if (slot < 0 || slot >= items.size() || amount <= 0) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = items.get(slot);
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }

        // split takes up to amount items out of the stored stack in place; splitting 64 from a
        // stack of 40 returns all 40 and leaves it empty, and the slot is then set to EMPTY.
        ItemStack removed = stack.split(amount);
        if (stack.isEmpty()) {
            items.set(slot, ItemStack.EMPTY);
        }
        markInventoryChanged();
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot < 0 || slot >= items.size()) {
            return ItemStack.EMPTY;
        }

        // Returns the stored stack itself and empties the slot.
        ItemStack stack = items.get(slot);
        items.set(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= items.size()) {
            return;
        }

        // A stack larger than the slot capacity is stored as a trimmed copy, so a slot never holds
        // more than SLOT_CAPACITY; in that case the caller's stack is left unchanged.
        ItemStack stored = stack;
        if (!stored.isEmpty() && stored.getCount() > getMaxStackSize(stored)) {
            stored = stored.copyWithCount(getMaxStackSize(stored));
        }
        items.set(slot, stored);
        markInventoryChanged();
    }

    /**
     * Both overloads report SLOT_CAPACITY for every item, which lets a slot exceed the item's own
     * stack limit.
     */
    @Override
    public int getMaxStackSize() {
        return ArcaneContainerTuning.SLOT_CAPACITY;
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        return ArcaneContainerTuning.SLOT_CAPACITY;
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        items.clear();
        markInventoryChanged();
    }

    /**
     * A slot accepts a non-empty stack only when it is empty or already holds the same item with
     * the same components, so each slot keeps one kind of item.
     */
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= items.size() || stack.isEmpty()) {
            return false;
        }

        ItemStack stored = items.get(slot);
        return stored.isEmpty() || ItemStack.isSameItemSameComponents(stored, stack);
    }

    @Override
    public int[] getSlotsForFace(Direction direction) {
        return ALL_SLOTS;
    }

    /**
     * Insertion without a face (null direction) is refused; otherwise the rules of canPlaceItem
     * apply.
     */
    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction direction) {
        return direction != null && canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) {
        return slot >= 0 && slot < items.size();
    }

    /**
     * Ignored when detached or removed; otherwise the counter adds the user, which may trigger
     * onOpen.
     */
    @Override
    public void startOpen(ContainerUser user) {
        if (level == null || isRemoved()) {
            return;
        }

        openersCounter.incrementOpeners(
                user.getLivingEntity(),
                level,
                worldPosition,
                getBlockState(),
                user.getContainerInteractionRange()
        );
    }

    @Override
    public void stopOpen(ContainerUser user) {
        if (level == null || isRemoved()) {
            return;
        }

        openersCounter.decrementOpeners(user.getLivingEntity(), level, worldPosition, getBlockState());
    }

    public List<ContainerUser> getEntitiesWithContainerOpen() {
        return level == null
                ? List.of()
                : openersCounter.getEntitiesWithContainerOpen(level, worldPosition);
    }

    /**
     * Rechecks which players still have the menu open; if none remain but the block still shows
     * OPEN, it is closed directly, covering a block left open with no tracked openers, as after
     * loading.
     */
    public void recheckOpeners() {
        if (level == null || isRemoved()) {
            return;
        }

        openersCounter.recheckOpeners(level, worldPosition, getBlockState());
        if (openersCounter.getOpenerCount() == 0
                && getBlockState().hasProperty(ArcaneContainerBlock.OPEN)
                && getBlockState().getValue(ArcaneContainerBlock.OPEN)) {
            setOpenState(level, getBlockState(), false);
        }
    }

    /**
     * Registers the journal with the transaction; the slot and amount are not used, and the block
     * is marked changed only through the journal's commit callback.
     */
    public void onTransfer(int slot, int amountChange, TransactionContext transaction) {
        inventoryTransferJournal.updateSnapshots(transaction);
    }

    /**
     * Besides marking the block for saving, refreshes neighbours' comparator signal on the server
     * whenever the inventory changes.
     */
    @Override
    public void setChanged() {
        super.setChanged();
        if (level != null && !level.isClientSide()) {
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
        }
    }

    private void inventoryTransferCommitted() {
        markInventoryChanged();
    }

    private void markInventoryChanged() {
        setChanged();
    }

    /**
     * Writes the block state only when OPEN exists and differs, so repeated calls cause no
     * needless updates.
     */
    private void setOpenState(Level level, BlockState state, boolean open) {
        if (state.hasProperty(ArcaneContainerBlock.OPEN)
                && state.getValue(ArcaneContainerBlock.OPEN) != open) {
            // UPDATE_ALL notifies neighbours and sends the new state to clients, which drive the lid
            // animation.
            level.setBlock(
                    worldPosition,
                    state.setValue(ArcaneContainerBlock.OPEN, open),
                    Block.UPDATE_ALL
            );
        }
    }

    /**
     * Open and close use the same chime; the close is quieter (0.62 vs 0.72) and lower pitched
     * (0.78 vs 1.20).
     */
    private void playOpenSound(Level level) {
        level.playSound(
                null,
                worldPosition,
                SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.BLOCKS,
                0.72F,
                1.20F
        );
    }

    private void playCloseSound(Level level) {
        level.playSound(
                null,
                worldPosition,
                SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.BLOCKS,
                0.62F,
                0.78F
        );
    }

    private static int[] createAllSlots() {
        int[] slots = new int[ArcaneContainerTuning.SLOT_COUNT];
        for (int slot = 0; slot < slots.length; slot++) {
            slots[slot] = slot;
        }
        return slots;
    }
}
