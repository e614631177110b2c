/*
 * Builds the menu for a seven-slot energizer container, with three input slots, one result slot
 * and three module slots above the player inventory, and syncs 21 data values for the screen. A
 * configurationPage field, held separately on each side, decides which slots are active: the
 * inputs and result on PAGE_MAIN, the player slots wherever ProcessingMachineMenu.showsInventory
 * allows, and the module slots through a check for PAGE_MODULES. clickMenuButton changes that
 * field for page ids and passes other ids to the block entity. quickMoveStack routes shift-clicks
 * by menu slot index, with separate rules for the main and modules pages and no moves on other
 * pages.
 */
package br.com.pritenix.industrialized.machine.menu;

import br.com.pritenix.industrialized.machine.block.entity.EnergizerBlockEntity;
import br.com.pritenix.industrialized.machine.module.MachineModuleCategory;
import br.com.pritenix.industrialized.machine.module.MachineModuleItem;
import br.com.pritenix.industrialized.machine.module.MachineModuleTarget;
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

import org.jetbrains.annotations.Nullable;

public final class EnergizerMenu extends AbstractContainerMenu implements ProcessingMachineMenu {
    /**
     * These constants serve mostly as menu slot positions in quickMoveStack, and here those differ
     * from container indices. In addSlot order, menu slots 0, 1 and 2 hold container slots 0, 1
     * and 6, menu slot 3 holds container slot 2, and menu slots 4 to 6 hold container slots 3 to
     * 5.
     */
    private static final int MACHINE_PRIMARY_INPUT = 0;
    private static final int MACHINE_CATALYST_INPUT = 1;
    private static final int MACHINE_TERTIARY_INPUT = 2;
    private static final int MACHINE_OUTPUT = 3;
    private static final int MACHINE_MODULE_START = 4;
    private static final int MACHINE_SPECIALIZATION = 6;

    /**
     * Player menu slots: 7 to 33 are the main inventory and 34 to 42 the hotbar. The end values
     * are exclusive.
     */
    private static final int PLAYER_START = 7;
    private static final int PLAYER_MAIN_END = 34;
    private static final int PLAYER_END = 43;

    /**
     * Recipe input covers menu slots 0 to 2, which are the three InputSlots.
     */
    public static final int RECIPE_INPUT_SLOT_START = MACHINE_PRIMARY_INPUT;
    public static final int RECIPE_INPUT_SLOT_COUNT = 3;
    public static final int PLAYER_INVENTORY_SLOT_START = PLAYER_START;
    public static final int PLAYER_INVENTORY_SLOT_COUNT = PLAYER_END - PLAYER_START;

    private final Container energizerInventory;
    private final ContainerData data;
    private final ContainerLevelAccess access;
    /**
     * Non-null only when the container is the block entity. When it is null, InputSlot accepts any
     * stack and non-page buttons return false.
     */
    @Nullable private final EnergizerBlockEntity energizer;
    /**
     * A plain field that is not part of the synced data. The server changes it in clickMenuButton
     * and the client in setClientConfigurationPage.
     */
    private int configurationPage = PAGE_MAIN;

    /**
     * Client constructor: a fresh 7-slot container, 21-value data and ContainerLevelAccess.NULL.
     */
    public EnergizerMenu(int containerId, Inventory inventory) {
        this(
                containerId,
                inventory,
                new SimpleContainer(7),
                new SimpleContainerData(21),
                ContainerLevelAccess.NULL
        );
    }

    public EnergizerMenu(int containerId, Inventory inventory, Container energizerInventory,
                         ContainerData data, ContainerLevelAccess access) {
        super(TechnologyMenuTypes.ENERGIZER.get(), containerId);
        // These throw if the container has fewer than 7 slots or the data fewer than 21 values.
        this.checkContainerSize(energizerInventory, 7);
        this.checkContainerDataCount(data, 21);
        this.energizerInventory = energizerInventory;
        this.data = data;
        this.access = access;
        this.energizer = energizerInventory instanceof EnergizerBlockEntity energizer ? energizer : null;
        energizerInventory.startOpen(inventory.player);

        // Menu slot 2 wraps container slot 6, and menu slot 3, a ResultSlot, wraps container slot
        // 2. The quickMoveStack branches depend on these menu positions.
        this.addSlot(new InputSlot(energizerInventory, MACHINE_PRIMARY_INPUT, 32, PROCESS_Y));
        this.addSlot(new InputSlot(energizerInventory, MACHINE_CATALYST_INPUT, 50, PROCESS_Y));
        this.addSlot(new InputSlot(energizerInventory, MACHINE_SPECIALIZATION, 68, PROCESS_Y));
        this.addSlot(new ResultSlot(energizerInventory, MACHINE_TERTIARY_INPUT, 127, PROCESS_Y));
        // Each module slot gets a lambda that rereads configurationPage on every call, so a page
        // switch needs no slot rebuild.
        this.addSlot(new MachineModuleSlot(
                energizerInventory,
                MACHINE_OUTPUT,
                FIRST_GENERIC_X,
                MODULE_Y,
                3,
                4,
                5,
                MachineModuleTarget.ENERGIZER,
                () -> this.configurationPage == PAGE_MODULES
        ));
        this.addSlot(new MachineModuleSlot(
                energizerInventory,
                MACHINE_MODULE_START,
                SECOND_GENERIC_X,
                MODULE_Y,
                3,
                4,
                5,
                MachineModuleTarget.ENERGIZER,
                () -> this.configurationPage == PAGE_MODULES
        ));
        this.addSlot(new MachineModuleSlot(
                energizerInventory,
                MACHINE_MODULE_START + 1,
                SPECIALIZATION_X,
                MODULE_Y,
                3,
                4,
                5,
                MachineModuleTarget.ENERGIZER,
                () -> this.configurationPage == PAGE_MODULES
        ));

        // Player inventory indices 9 to 35 form three rows of nine, then the hotbar's 0 to 8 sits
        // at y 162. Together they fill menu slots 7 to 42.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                this.addSlot(new PlayerInventorySlot(
                        inventory,
                        column + row * 9 + 9,
                        INVENTORY_X + column * 18,
                        INVENTORY_Y + row * 18
                ));
            }
        }
        for (int column = 0; column < 9; column++) {
            this.addSlot(new PlayerInventorySlot(inventory, column, INVENTORY_X + column * 18, 162));
        }
        // Registers the 21 values for client sync. data() reads them.
        this.addDataSlots(data);
    }

    @Override
    public int data(int index) {
        return this.data.get(index);
    }

    @Override
    public int configurationPage() {
        return this.configurationPage;
    }

    @Override
    public void setClientConfigurationPage(int page) {
        // Any id that is not a page id falls back to PAGE_MAIN, so the client never holds an
        // unknown page.
        this.configurationPage = normalizedPage(page);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Page ids switch the page and report success without touching the block entity. Every
        // other id goes to handleButton, or yields false when energizer is null.
        if (isPageButton(id)) {
            this.configurationPage = normalizedPage(id);
            return true;
        }
        return this.energizer != null && this.energizer.handleButton(player, id);
    }

    private static boolean isPageButton(int page) {
        // True for the ids from PAGE_MAIN through PAGE_ITEMS, plus the separate PAGE_MODULES id.
        return (page >= PAGE_MAIN && page <= PAGE_ITEMS) || page == PAGE_MODULES;
    }

    private static int normalizedPage(int page) {
        return isPageButton(page) ? page : PAGE_MAIN;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(this.access, player, TechnologyBlocks.ENERGIZER.get());
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        this.energizerInventory.stopOpen(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        // Shift-click moves nothing on pages other than main and modules.
        if (this.configurationPage != PAGE_MAIN && this.configurationPage != PAGE_MODULES) {
            return ItemStack.EMPTY;
        }
        Slot slot = this.slots.get(slotIndex);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack moving = slot.getItem();
        ItemStack original = moving.copy();
        // On the modules page, module slots (menu 4 to 6) empty into the player slots starting
        // from the end. Module items from player slots go to module slots, other player items swap
        // between main and hotbar, and menu slots 0 to 3 are left alone.
        if (this.configurationPage == PAGE_MODULES) {
            if (slotIndex >= MACHINE_MODULE_START && slotIndex <= MACHINE_SPECIALIZATION) {
                if (!this.moveItemStackTo(moving, PLAYER_START, PLAYER_END, true)) {
                    return ItemStack.EMPTY;
                }
            } else if (slotIndex >= PLAYER_START && moving.getItem() instanceof MachineModuleItem module) {
                // Exclusive end bounds: a GENERIC module targets 4 to 6, meaning menu slots 4 and
                // 5; any other category targets 6 to 7, meaning menu slot 6 only.
                int firstSlot = module.category() == MachineModuleCategory.GENERIC
                        ? MACHINE_MODULE_START
                        : MACHINE_SPECIALIZATION;
                int lastSlot = module.category() == MachineModuleCategory.GENERIC
                        ? MACHINE_SPECIALIZATION
                        : PLAYER_START;
                if (!this.moveItemStackTo(moving, firstSlot, lastSlot, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (slotIndex >= PLAYER_START && slotIndex < PLAYER_MAIN_END) {
                if (!this.moveItemStackTo(moving, PLAYER_MAIN_END, PLAYER_END, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (slotIndex >= PLAYER_MAIN_END) {
                if (!this.moveItemStackTo(moving, PLAYER_START, PLAYER_MAIN_END, false)) {
                    return ItemStack.EMPTY;
                }
            } else {
                return ItemStack.EMPTY;
            }
        } else if (slotIndex == MACHINE_OUTPUT) {
            if (!this.moveItemStackTo(moving, PLAYER_START, PLAYER_END, true)) {
                return ItemStack.EMPTY;
            }
            slot.onQuickCraft(moving, original);
        } else if (slotIndex == MACHINE_PRIMARY_INPUT
                || slotIndex == MACHINE_CATALYST_INPUT
                || slotIndex == MACHINE_TERTIARY_INPUT) {
            if (!this.moveItemStackTo(moving, PLAYER_START, PLAYER_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (this.energizer != null && this.energizer.canPlaceItem(MACHINE_SPECIALIZATION, moving)) {
            if (!this.moveItemStackTo(moving, MACHINE_TERTIARY_INPUT, MACHINE_TERTIARY_INPUT + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (this.energizer != null && this.energizer.canPlaceItem(MACHINE_CATALYST_INPUT, moving)) {
            if (!this.moveItemStackTo(moving, MACHINE_CATALYST_INPUT, MACHINE_CATALYST_INPUT + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (this.energizer != null && this.energizer.canPlaceItem(MACHINE_PRIMARY_INPUT, moving)) {
            if (!this.moveItemStackTo(moving, MACHINE_PRIMARY_INPUT, MACHINE_PRIMARY_INPUT + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (slotIndex < PLAYER_MAIN_END) {
            if (!this.moveItemStackTo(moving, PLAYER_MAIN_END, PLAYER_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!this.moveItemStackTo(moving, PLAYER_START, PLAYER_MAIN_END, false)) {
            return ItemStack.EMPTY;
        }

        // A fully moved stack clears the slot; a partly moved one is marked changed.
        if (moving.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // An unchanged count, for example when the target slots are full, returns EMPTY. Otherwise
        // the copy holding the original count is returned after onTake.
        if (moving.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, moving);
        return original;
    }

    /**
     * Input slot that is active only on PAGE_MAIN. Without a block entity it accepts any stack;
     * otherwise canPlaceItem for the wrapped container index decides.
     */
    private final class InputSlot extends Slot {
        /**
         * A container index, not a menu position. For the third input this is 6.
         */
        private final int machineSlot;

        private InputSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
            this.machineSlot = slot;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return EnergizerMenu.this.energizer == null
                    || EnergizerMenu.this.energizer.canPlaceItem(this.machineSlot, stack);
        }

        @Override
        public boolean isActive() {
            return EnergizerMenu.this.configurationPage == PAGE_MAIN;
        }
    }

    /**
     * Result slot that never accepts placed items and is active only on PAGE_MAIN.
     */
    private final class ResultSlot extends Slot {
        private ResultSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public boolean isActive() {
            return EnergizerMenu.this.configurationPage == PAGE_MAIN;
        }
    }

    /**
     * Player slot that is active only while ProcessingMachineMenu.showsInventory accepts the
     * current page.
     */
    private final class PlayerInventorySlot extends Slot {
        private PlayerInventorySlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean isActive() {
            return ProcessingMachineMenu.showsInventory(EnergizerMenu.this.configurationPage);
        }
    }
}
