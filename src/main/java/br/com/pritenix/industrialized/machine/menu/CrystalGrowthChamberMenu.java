/*
 * Builds the server and client view of a two-slot crystal chamber container, with the 36 player
 * inventory slots below it, and syncs eight integer values that the screen reads through data().
 * On the server the container passed in is the block entity itself, and the menu keeps it as
 * chamber so it can ask which items fit the core slot. The client constructor builds a fresh
 * SimpleContainer and SimpleContainerData, so chamber is null there. Shift-clicks go through
 * quickMoveStack, which routes stacks by menu slot index between the core, the output, the main
 * inventory and the hotbar.
 */
package br.com.pritenix.industrialized.machine.menu;

import br.com.pritenix.industrialized.machine.block.entity.CrystalGrowthChamberBlockEntity;
import br.com.pritenix.industrialized.machine.registry.TechnologyBlocks;
import br.com.pritenix.industrialized.machine.registry.TechnologyMenuTypes;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

public final class CrystalGrowthChamberMenu extends AbstractContainerMenu {
    public static final int GUI_WIDTH = 176;
    public static final int GUI_HEIGHT = 166;
    /**
     * Slot coordinates are pixel offsets inside the 176 by 166 screen, and player slots are laid
     * out 18 pixels apart.
     */
    public static final int CORE_SLOT_X = 50;
    public static final int OUTPUT_SLOT_X = 110;
    public static final int MACHINE_SLOT_Y = 46;
    public static final int PLAYER_INVENTORY_X = 8;
    public static final int PLAYER_INVENTORY_Y = 84;
    public static final int PLAYER_HOTBAR_Y = 142;

    /**
     * Menu slot positions follow addSlot order: 0 is the core, 1 the output, 2 to 28 the main
     * inventory and 29 to 37 the hotbar. PLAYER_MAIN_END and PLAYER_END are exclusive bounds, as
     * moveItemStackTo expects.
     */
    private static final int MACHINE_CORE = 0;
    private static final int MACHINE_OUTPUT = 1;
    private static final int PLAYER_START = 2;
    private static final int PLAYER_MAIN_END = 29;
    private static final int PLAYER_END = 38;

    /**
     * Public ranges for the single recipe input at menu slot 0 and the 36 player slots starting at
     * menu slot 2.
     */
    public static final int RECIPE_INPUT_SLOT_START = MACHINE_CORE;
    public static final int RECIPE_INPUT_SLOT_COUNT = 1;
    public static final int PLAYER_INVENTORY_SLOT_START = PLAYER_START;
    public static final int PLAYER_INVENTORY_SLOT_COUNT = PLAYER_END - PLAYER_START;

    private final Container chamberInventory;
    private final ContainerData data;
    private final ContainerLevelAccess access;
    /**
     * Set only when the container is the block entity. Its canPlaceItem rule then governs the core
     * slot and shift-clicks into it.
     */
    @Nullable
    private final CrystalGrowthChamberBlockEntity chamber;

    /**
     * Client-side constructor. It uses empty containers of the required sizes and
     * ContainerLevelAccess.NULL, under which stillValid passes.
     */
    public CrystalGrowthChamberMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(2), new SimpleContainerData(8), ContainerLevelAccess.NULL);
    }

    public CrystalGrowthChamberMenu(int containerId, Inventory inventory, Container chamberInventory,
                                    ContainerData data, ContainerLevelAccess access) {
        super(TechnologyMenuTypes.CRYSTAL_GROWTH_CHAMBER.get(), containerId);
        // Both checks throw if the container has fewer than 2 slots or the data fewer than 8
        // values, and they run before any slot is bound.
        this.checkContainerSize(chamberInventory, 2);
        this.checkContainerDataCount(data, 8);
        this.chamberInventory = chamberInventory;
        this.data = data;
        this.access = access;
        this.chamber = chamberInventory instanceof CrystalGrowthChamberBlockEntity chamber ? chamber : null;
        // Paired with stopOpen in removed, so the container sees each viewer both open and close.
        chamberInventory.startOpen(inventory.player);

        this.addSlot(new CoreSlot(chamberInventory, MACHINE_CORE, CORE_SLOT_X, MACHINE_SLOT_Y));
        this.addSlot(new OutputSlot(chamberInventory, MACHINE_OUTPUT, OUTPUT_SLOT_X, MACHINE_SLOT_Y));

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main rows use player inventory indices 9 to 35. For example, row 2, column 8
                // gives 8 + 18 + 9 = 35, placed at x 152, y 120.
                this.addSlot(new Slot(inventory, column + row * 9 + 9, PLAYER_INVENTORY_X + column * 18,
                        PLAYER_INVENTORY_Y + row * 18));
            }
        }
        // Hotbar indices 0 to 8 are added after the main rows, so they take menu slots 29 to 37.
        for (int column = 0; column < 9; column++) {
            this.addSlot(new Slot(inventory, column, PLAYER_INVENTORY_X + column * 18, PLAYER_HOTBAR_Y));
        }
        this.addDataSlots(data);
    }

    public int data(int index) {
        return this.data.get(index);
    }

    @Override
    public boolean stillValid(Player player) {
        // Checks that the block at the access position is still the chamber and that the player is
        // in reach.
        return stillValid(this.access, player, TechnologyBlocks.CRYSTAL_GROWTH_CHAMBER.get());
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        this.chamberInventory.stopOpen(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        // An out-of-range index or an empty slot returns EMPTY, which reports that nothing moved.
        if (slotIndex < 0 || slotIndex >= this.slots.size()) {
            return ItemStack.EMPTY;
        }

        Slot slot = this.slots.get(slotIndex);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack moving = slot.getItem();
        // The copy keeps the count from before the move, because moveItemStackTo shrinks moving in
        // place.
        ItemStack original = moving.copy();
        // Output goes to the player slots in reverse, filling from the last hotbar slot backwards.
        // onQuickCraft then receives the remaining stack and the original.
        if (slotIndex == MACHINE_OUTPUT) {
            if (!this.moveItemStackTo(moving, PLAYER_START, PLAYER_END, true)) {
                return ItemStack.EMPTY;
            }
            slot.onQuickCraft(moving, original);
        } else if (slotIndex == MACHINE_CORE) {
            if (!this.moveItemStackTo(moving, PLAYER_START, PLAYER_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (this.chamber != null && this.chamber.canPlaceItem(MACHINE_CORE, moving)) {
            if (!this.moveItemStackTo(moving, MACHINE_CORE, MACHINE_CORE + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (slotIndex < PLAYER_MAIN_END) {
            if (!this.moveItemStackTo(moving, PLAYER_MAIN_END, PLAYER_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!this.moveItemStackTo(moving, PLAYER_START, PLAYER_MAIN_END, false)) {
            return ItemStack.EMPTY;
        }

        // A fully moved stack clears the slot. Otherwise setChanged notifies the container of the
        // smaller stack.
        if (moving.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // An unchanged count, for example when every target slot is full, returns EMPTY. Otherwise
        // onTake runs and the copy is returned, such as 5 for an output stack of 5 that moved
        // completely.
        if (moving.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, moving);
        return original;
    }

    /**
     * Core input slot. Without a block entity it accepts budding amethyst; with one, the chamber's
     * canPlaceItem for slot 0 decides. It holds one item at most, whatever the stack's own limit.
     */
    private final class CoreSlot extends Slot {
        private CoreSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return CrystalGrowthChamberMenu.this.chamber == null
                    ? stack.is(Items.BUDDING_AMETHYST)
                    : CrystalGrowthChamberMenu.this.chamber.canPlaceItem(MACHINE_CORE, stack);
        }

        @Override
        public int getMaxStackSize() {
            return 1;
        }

        @Override
        public int getMaxStackSize(ItemStack stack) {
            return 1;
        }
    }

    /**
     * Output slot that rejects every placement, so items can only be taken out of it.
     */
    private static final class OutputSlot extends Slot {
        private OutputSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }
    }
}
