/*
 * Builds the menu for an energy battery whose three-slot container holds only machine modules, two
 * generic and one specialization, and syncs 19 data values for the screen. Its own page ids and
 * action button ids both arrive in clickMenuButton. Page ids change configurationPage, and every
 * other id reaches the battery block entity when one is present. The player slots are active only
 * on PAGE_MODULES, and quickMoveStack refuses every other page, so shift-click transfers happen
 * only there.
 */
package br.com.pritenix.industrialized.machine.menu;

import br.com.pritenix.industrialized.machine.block.entity.EnergyBatteryBlockEntity;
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

public final class EnergyBatteryMenu extends AbstractContainerMenu {
    /**
     * Page ids 0 to 2 and 30 stay apart from the action ids 3 to 7, 10 and up, and 16.
     * clickMenuButton tests for a page id first, so any action id that equalled a page id would
     * only switch pages.
     */
    public static final int PAGE_MAIN = 0;
    public static final int PAGE_ENERGY = 1;
    public static final int PAGE_ITEMS = 2;
    public static final int PAGE_MODULES = 30;
    public static final int TOGGLE_ABSORPTION = 3;
    public static final int RADIUS_DOWN = 4;
    public static final int RADIUS_UP = 5;
    public static final int TOGGLE_OVERCLOCK = 6;
    public static final int TOGGLE_ABSORPTION_PARTICLES = 7;
    public static final int SIDE_BUTTON_START = 10;
    public static final int DISABLE_ALL_ENERGY = 16;
    public static final int FIRST_GENERIC_X = 44;
    public static final int SECOND_GENERIC_X = 70;
    public static final int SPECIALIZATION_X = 124;
    public static final int MODULE_Y = 42;
    public static final int INVENTORY_X = 8;
    public static final int INVENTORY_Y = 90;

    /**
     * Menu slots 0 and 1 take generic modules and 2 takes the specialization module. The player
     * main inventory is 3 to 29 and the hotbar 30 to 38, with exclusive end values.
     */
    private static final int MACHINE_MODULE_START = 0;
    private static final int MACHINE_SPECIALIZATION = 2;
    private static final int PLAYER_START = 3;
    private static final int PLAYER_MAIN_END = 30;
    private static final int PLAYER_END = 39;

    private final Container batteryInventory;
    private final ContainerData data;
    private final ContainerLevelAccess access;
    /**
     * Set only when the container is the block entity. Without it, action buttons return false.
     */
    @Nullable
    private final EnergyBatteryBlockEntity battery;
    /**
     * Not part of the synced data. On the server it is set by clickMenuButton and on the client by
     * setClientConfigurationPage.
     */
    private int configurationPage = PAGE_MAIN;

    /**
     * Client constructor: a fresh 3-slot container, 19-value data and ContainerLevelAccess.NULL.
     */
    public EnergyBatteryMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(3), new SimpleContainerData(19), ContainerLevelAccess.NULL);
    }

    public EnergyBatteryMenu(int containerId, Inventory inventory, Container batteryInventory,
                             ContainerData data, ContainerLevelAccess access) {
        super(TechnologyMenuTypes.ENERGY_BATTERY.get(), containerId);
        // These throw if the container has fewer than 3 slots or the data fewer than 19 values.
        this.checkContainerSize(batteryInventory, 3);
        this.checkContainerDataCount(data, 19);
        this.batteryInventory = batteryInventory;
        this.data = data;
        this.access = access;
        this.battery = batteryInventory instanceof EnergyBatteryBlockEntity battery ? battery : null;
        batteryInventory.startOpen(inventory.player);

        // Every module slot receives a lambda that reads configurationPage at call time, so
        // switching pages needs no slot rebuild.
        this.addSlot(new MachineModuleSlot(
                batteryInventory,
                MACHINE_MODULE_START,
                FIRST_GENERIC_X,
                MODULE_Y,
                0,
                1,
                2,
                MachineModuleTarget.ENERGY_BATTERY,
                () -> this.configurationPage == PAGE_MODULES
        ));
        this.addSlot(new MachineModuleSlot(
                batteryInventory,
                MACHINE_MODULE_START + 1,
                SECOND_GENERIC_X,
                MODULE_Y,
                0,
                1,
                2,
                MachineModuleTarget.ENERGY_BATTERY,
                () -> this.configurationPage == PAGE_MODULES
        ));
        this.addSlot(new MachineModuleSlot(
                batteryInventory,
                MACHINE_SPECIALIZATION,
                SPECIALIZATION_X,
                MODULE_Y,
                0,
                1,
                2,
                MachineModuleTarget.ENERGY_BATTERY,
                () -> this.configurationPage == PAGE_MODULES
        ));

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main inventory indices 9 to 35, then the hotbar's 0 to 8 at y 148, fill menu
                // slots 3 to 38. For example, row 1, column 0 is inventory index 18 at (8, 108).
                this.addSlot(new PlayerInventorySlot(
                        inventory,
                        column + row * 9 + 9,
                        INVENTORY_X + column * 18,
                        INVENTORY_Y + row * 18
                ));
            }
        }
        for (int column = 0; column < 9; column++) {
            this.addSlot(new PlayerInventorySlot(inventory, column, INVENTORY_X + column * 18, 148));
        }
        this.addDataSlots(data);
    }

    public int data(int index) {
        return this.data.get(index);
    }

    public int configurationPage() {
        return this.configurationPage;
    }

    public void setClientConfigurationPage(int page) {
        // Ids that are not page ids become PAGE_MAIN. For example, 3 (TOGGLE_ABSORPTION) fails
        // both tests in isPageButton and gives 0.
        this.configurationPage = normalizedPage(page);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // For example, id 5 (RADIUS_UP) is not a page id, so it reaches battery.handleButton, or
        // returns false when battery is null.
        if (isPageButton(id)) {
            this.configurationPage = normalizedPage(id);
            return true;
        }
        return this.battery != null && this.battery.handleButton(player, id);
    }

    private static boolean isPageButton(int page) {
        return (page >= PAGE_MAIN && page <= PAGE_ITEMS) || page == PAGE_MODULES;
    }

    private static int normalizedPage(int page) {
        return isPageButton(page) ? page : PAGE_MAIN;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(this.access, player, TechnologyBlocks.ENERGY_BATTERY.get());
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        this.batteryInventory.stopOpen(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        // Nothing moves unless the modules page is open, which matches the player slots being
        // active only there.
        if (this.configurationPage != PAGE_MODULES) {
            return ItemStack.EMPTY;
        }
        Slot slot = this.slots.get(slotIndex);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack moving = slot.getItem();
        ItemStack original = moving.copy();
        // Module slots 0 to 2 empty into the player slots, starting from the last hotbar slot.
        if (slotIndex <= MACHINE_SPECIALIZATION) {
            if (!this.moveItemStackTo(moving, PLAYER_START, PLAYER_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (moving.getItem() instanceof MachineModuleItem module) {
            int firstSlot = module.category() == MachineModuleCategory.GENERIC
                    ? MACHINE_MODULE_START : MACHINE_SPECIALIZATION;
            int lastSlot = module.category() == MachineModuleCategory.GENERIC
                    ? MACHINE_SPECIALIZATION : PLAYER_START;
            if (!this.moveItemStackTo(moving, firstSlot, lastSlot, false)) {
                return ItemStack.EMPTY;
            }
        } else if (slotIndex < PLAYER_MAIN_END) {
            if (!this.moveItemStackTo(moving, PLAYER_MAIN_END, PLAYER_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!this.moveItemStackTo(moving, PLAYER_START, PLAYER_MAIN_END, false)) {
            return ItemStack.EMPTY;
        }
        // A fully moved stack clears the slot; a partly moved one is marked changed so the
        // container is notified.
        if (moving.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // An unchanged count, for example when both generic slots are already filled, returns
        // EMPTY. Otherwise the copy with the original count is returned.
        if (moving.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, moving);
        return original;
    }

    /**
     * Player slot that is active only on PAGE_MODULES, so the inventory is inactive on the main,
     * energy and items pages.
     */
    private final class PlayerInventorySlot extends Slot {
        private PlayerInventorySlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean isActive() {
            return EnergyBatteryMenu.this.configurationPage == PAGE_MODULES;
        }
    }
}
