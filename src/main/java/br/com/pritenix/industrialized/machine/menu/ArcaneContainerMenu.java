/*
 * Builds a 45-slot storage menu, followed by the player's 36 inventory slots. Each storage slot
 * holds up to ArcaneContainerTuning.SLOT_CAPACITY of one kind of stack, whatever the item's own
 * limit. The server passes the real container and a level access, while the client constructor
 * uses a placeholder that menu sync fills. The constructor's startOpen is paired with stopOpen in
 * removed. Shift-clicks drain storage one normal-sized stack at a time, and player stacks go in
 * through insertIntoStorage.
 */
package br.com.pritenix.industrialized.machine.menu;

import br.com.pritenix.industrialized.machine.ArcaneContainerTuning;
import br.com.pritenix.industrialized.machine.registry.TechnologyBlocks;
import br.com.pritenix.industrialized.machine.registry.TechnologyMenuTypes;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class ArcaneContainerMenu extends AbstractContainerMenu {
    public static final int STORAGE_SLOT_COUNT = 45;
    public static final int STORAGE_COLUMNS = 9;
    public static final int STORAGE_ROWS = STORAGE_SLOT_COUNT / STORAGE_COLUMNS;
    public static final int VANILLA_SLOT_PITCH = 18;
    public static final int STORAGE_X = 8;
    public static final int STORAGE_Y = 18;
    /**
     * The layout chains from five rows of nine: METER_Y is 18 + 5 * 18 + 2 = 110,
     * PLAYER_INVENTORY_Y is 134 and PLAYER_HOTBAR_Y is 134 + 54 + 4 = 192.
     */
    public static final int METER_Y = STORAGE_Y + STORAGE_ROWS * VANILLA_SLOT_PITCH + 2;
    public static final int PLAYER_INVENTORY_X = 8;
    public static final int PLAYER_INVENTORY_Y = METER_Y + 24;
    public static final int PLAYER_HOTBAR_Y = PLAYER_INVENTORY_Y + 3 * VANILLA_SLOT_PITCH + 4;

    /**
     * These are menu indexes of the player slots, end exclusive, 45 to 80. They hold because
     * addStandardInventorySlots runs after all 45 storage slots are added.
     */
    private static final int PLAYER_START = STORAGE_SLOT_COUNT;
    private static final int PLAYER_END = PLAYER_START + 36;
    private final Container container;
    private final ContainerLevelAccess access;

    public ArcaneContainerMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new ClientContainer(), ContainerLevelAccess.NULL);
    }

    public ArcaneContainerMenu(
            int containerId,
            Inventory inventory,
            Container container,
            ContainerLevelAccess access) {
        super(TechnologyMenuTypes.ARCANE_CONTAINER.get(), containerId);
        // Throws if the container has fewer than 45 slots, since every storage index below must
        // exist.
        checkContainerSize(container, STORAGE_SLOT_COUNT);
        this.container = container;
        this.access = access;

        // Matched by stopOpen in removed.
        container.startOpen(inventory.player);
        for (int row = 0; row < STORAGE_ROWS; row++) {
            for (int column = 0; column < STORAGE_COLUMNS; column++) {
                // Slot indexes are row-major: row 2, column 3 gives index 21, drawn at x 8 + 3 *
                // 18 = 62 and y 18 + 2 * 18 = 54.
                addSlot(new ArcaneStorageSlot(
                        container,
                        column + row * STORAGE_COLUMNS,
                        STORAGE_X + column * VANILLA_SLOT_PITCH,
                        STORAGE_Y + row * VANILLA_SLOT_PITCH));
            }
        }
        addStandardInventorySlots(inventory, PLAYER_INVENTORY_X, PLAYER_INVENTORY_Y);
    }

    public Container container() {
        return container;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, TechnologyBlocks.ARCANE_CONTAINER.get());
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        container.stopOpen(player);
    }

    @Override
    public void clicked(int slotIndex, int button, ContainerInput input, Player player) {
        // Swap, clone and whole-stack throw actions are ignored on the storage slots.
        if (slotIndex >= 0
                && slotIndex < STORAGE_SLOT_COUNT
                && (input == ContainerInput.SWAP
                        || input == ContainerInput.CLONE
                        || (input == ContainerInput.THROW && button != 0))) {
            return;
        }
        // Clicks outside the window (negative indexes), every player slot and single-item throws
        // with button 0 keep the normal behaviour.
        super.clicked(slotIndex, button, input, player);
    }

    /**
     * Moves at most one regular-sized stack out of a storage slot, or as much of a player
     * stack as the storage slots accept.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        if (slotIndex < 0 || slotIndex >= slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(slotIndex);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack source = slot.getItem();
        // This snapshot is taken before any shrink. The vanilla quick-move click repeats the call
        // while a non-empty stack of the same item comes back. So a slot of 200 of a 64-limit item
        // drains in steps of 64, 64, 64 and 8.
        ItemStack original = source.copy();
        int before = source.getCount();

        if (slotIndex < STORAGE_SLOT_COUNT) {
            // Caps the transfer at the item's own limit: 200 stored with a limit of 64 gives 64,
            // and 10 stored gives 10.
            int transferable = Math.min(source.getCount(), source.getMaxStackSize());
            ItemStack moving = source.copyWithCount(transferable);
            // A copy is offered, filling the player range from the hotbar end, so the slot shrinks
            // only by what actually landed.
            if (!moveItemStackTo(moving, PLAYER_START, PLAYER_END, true)) {
                return ItemStack.EMPTY;
            }
            // What is left in the copy did not fit: if 64 are offered and 14 remain, 50 moved.
            int moved = transferable - moving.getCount();
            // No progress returns EMPTY, which also ends the repeated quick-move loop.
            if (moved <= 0) {
                return ItemStack.EMPTY;
            }
            source.shrink(moved);
        } else {
            // Shrinks the player stack in place, so an unchanged count means no storage slot took
            // any of it.
            insertIntoStorage(source);
            if (source.getCount() == before) {
                return ItemStack.EMPTY;
            }
        }

        if (source.isEmpty()) {
            // An emptied slot is cleared. A partly drained slot only needs setChanged, because its
            // stack was shrunk in place.
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        slot.onTake(player, source);
        return original;
    }

    /**
     * Shrinks the given stack by everything accepted. For example, with one slot holding
     * SLOT_CAPACITY - 10 of an item and 30 more arriving, the first pass merges 10. The second
     * pass puts the other 20 in the first empty slot that accepts them.
     */
    private void insertIntoStorage(ItemStack moving) {
        // Merge into matching stacks first, in slot order, then fill empty slots.
        for (int slotIndex = 0; slotIndex < STORAGE_SLOT_COUNT && !moving.isEmpty(); slotIndex++) {
            Slot slot = slots.get(slotIndex);
            ItemStack stored = slot.getItem();
            if (stored.isEmpty()
                    || !ItemStack.isSameItemSameComponents(stored, moving)) {
                continue;
            }
            int accepted = Math.min(moving.getCount(), ArcaneContainerTuning.SLOT_CAPACITY - stored.getCount());
            if (accepted > 0) {
                // Grows the stored stack in place, which is why setChanged must follow.
                stored.grow(accepted);
                moving.shrink(accepted);
                slot.setChanged();
            }
        }
        for (int slotIndex = 0; slotIndex < STORAGE_SLOT_COUNT && !moving.isEmpty(); slotIndex++) {
            Slot slot = slots.get(slotIndex);
            // mayPlace also runs the container's own placement check. Occupied slots were already
            // handled by the merge pass.
            if (slot.hasItem() || !slot.mayPlace(moving)) {
                continue;
            }
            int accepted = Math.min(moving.getCount(), ArcaneContainerTuning.SLOT_CAPACITY);
            slot.setByPlayer(moving.copyWithCount(accepted));
            moving.shrink(accepted);
        }
    }

    /** Generic storage slot whose stack size is deliberately independent of the item type. */
    private static final class ArcaneStorageSlot extends Slot {
        private ArcaneStorageSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            ItemStack stored = getItem();
            // An occupied slot accepts only the same item with the same components, so each slot
            // keeps one kind of stack.
            return super.mayPlace(stack)
                    && (stored.isEmpty() || ItemStack.isSameItemSameComponents(stored, stack));
        }

        @Override
        public int getMaxStackSize() {
            // Both overloads ignore the item's own limit.
            return ArcaneContainerTuning.SLOT_CAPACITY;
        }

        @Override
        public int getMaxStackSize(ItemStack stack) {
            return ArcaneContainerTuning.SLOT_CAPACITY;
        }

        @Override
        public ItemStack remove(int amount) {
            ItemStack stored = getItem();
            // Caps each removal at the item's normal limit. Taking 200 from a slot holding 200 of
            // a 64-limit item removes 64 and leaves 136, so the cursor never holds more than the
            // item's own maximum.
            int safeAmount = stored.isEmpty() ? amount : Math.min(amount, stored.getMaxStackSize());
            return super.remove(safeAmount);
        }
    }

    /** Client-side placeholder container; its contents arrive through menu sync. */
    private static final class ClientContainer extends SimpleContainer {
        private ClientContainer() {
            super(STORAGE_SLOT_COUNT);
        }

        @Override
        public int getMaxStackSize() {
            // Raises the placeholder's limit to match the storage slots, so synced counts above an
            // item's usual maximum are not capped.
            return ArcaneContainerTuning.SLOT_CAPACITY;
        }

        @Override
        public int getMaxStackSize(ItemStack stack) {
            return ArcaneContainerTuning.SLOT_CAPACITY;
        }
    }
}
