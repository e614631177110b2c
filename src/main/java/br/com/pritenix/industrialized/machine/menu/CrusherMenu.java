/*
 * Builds the crusher menu in the same pattern as the furnace menu, with a second result slot. Menu
 * slots 0 to 5 are input, output, beneficiation output and three module slots, followed by 27
 * main-inventory and 9 hotbar slots and 21 synced data values. Menu and container indexes differ
 * after slot 1: the beneficiation output lives in container slot 5 but sits at menu slot 2. The
 * per-menu configuration page picks the active slots and the shift-click routing. Page button ids
 * change it, and other ids go to the crusher block entity when one backs the menu.
 */
package br.com.pritenix.industrialized.machine.menu;

import br.com.pritenix.industrialized.machine.block.entity.CrusherBlockEntity;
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

public final class CrusherMenu extends AbstractContainerMenu implements ProcessingMachineMenu {
    /**
     * These are menu indexes, not container indexes: menu 2 is container 5, and menus 3 to 5 are
     * containers 2 to 4. The main inventory is 6 to 32 and the hotbar 33 to 41.
     */
    private static final int MACHINE_INPUT = 0;
    private static final int MACHINE_OUTPUT = 1;
    private static final int MACHINE_BENEFICIATION_OUTPUT = 2;
    private static final int MACHINE_MODULE_START = 3;
    private static final int MACHINE_SPECIALIZATION = 5;
    private static final int PLAYER_START = 6;
    private static final int PLAYER_MAIN_END = 33;
    private static final int PLAYER_END = 42;

    public static final int RECIPE_INPUT_SLOT_START = MACHINE_INPUT;
    public static final int RECIPE_INPUT_SLOT_COUNT = 1;
    public static final int PLAYER_INVENTORY_SLOT_START = PLAYER_START;
    public static final int PLAYER_INVENTORY_SLOT_COUNT = PLAYER_END - PLAYER_START;

    private final Container crusherInventory;
    private final ContainerData data;
    private final ContainerLevelAccess access;
    /**
     * Null on the client, where the placeholder is no block entity. Input placement then always
     * passes and other buttons report false.
     */
    @Nullable private final CrusherBlockEntity crusher;
    /**
     * Read live by the slot activity checks and the module slot suppliers. Each new menu starts on
     * the main page.
     */
    private int configurationPage = PAGE_MAIN;

    public CrusherMenu(int containerId, Inventory inventory) {
        // Client constructor: a 6-slot placeholder and 21 data values filled by sync.
        this(containerId, inventory, new SimpleContainer(6), new SimpleContainerData(21), ContainerLevelAccess.NULL);
    }

    public CrusherMenu(
            int containerId,
            Inventory inventory,
            Container crusherInventory,
            ContainerData data,
            ContainerLevelAccess access) {
        super(TechnologyMenuTypes.CRUSHER.get(), containerId);
        // Throws on a smaller container or data array, since container slots up to 5 and data
        // indexes up to 20 are used.
        checkContainerSize(crusherInventory, 6);
        checkContainerDataCount(data, 21);
        this.crusherInventory = crusherInventory;
        this.data = data;
        this.access = access;
        this.crusher = crusherInventory instanceof CrusherBlockEntity entity ? entity : null;

        // Matched by stopOpen in removed.
        crusherInventory.startOpen(inventory.player);
        // Container slot 5 holds the beneficiation output; container slots 2 to 4 hold the modules.
        addSlot(new InputSlot(crusherInventory, 0, 41, PROCESS_Y));
        addSlot(new ResultSlot(crusherInventory, 1, 100, PROCESS_Y));
        // Added third, so container slot 5 becomes menu slot 2, MACHINE_BENEFICIATION_OUTPUT.
        addSlot(new ResultSlot(crusherInventory, 5, 118, PROCESS_Y));
        // Each module slot's supplier reads the live page, so the slot is active only on the
        // modules page.
        addSlot(new MachineModuleSlot(
                crusherInventory, 2, FIRST_GENERIC_X, MODULE_Y,
                2, 3, 4, MachineModuleTarget.CRUSHER,
                () -> configurationPage == PAGE_MODULES));
        addSlot(new MachineModuleSlot(
                crusherInventory, 3, SECOND_GENERIC_X, MODULE_Y,
                2, 3, 4, MachineModuleTarget.CRUSHER,
                () -> configurationPage == PAGE_MODULES));
        addSlot(new MachineModuleSlot(
                crusherInventory, 4, SPECIALIZATION_X, MODULE_Y,
                2, 3, 4, MachineModuleTarget.CRUSHER,
                () -> configurationPage == PAGE_MODULES));

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // The main rows (inventory indexes 9 to 35) come before the hotbar (0 to 8), which
                // puts PLAYER_MAIN_END at 33.
                addSlot(new PlayerInventorySlot(inventory, column + row * 9 + 9, INVENTORY_X + column * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new PlayerInventorySlot(inventory, column, INVENTORY_X + column * 18, 162));
        }
        // Registers the 21 values for syncing, so data(index) reads them on the client.
        addDataSlots(data);
    }

    @Override
    public int data(int index) { return data.get(index); }

    @Override
    public int configurationPage() { return configurationPage; }

    @Override
    public void setClientConfigurationPage(int page) {
        // Unknown page ids fall back to the main page.
        configurationPage = normalizedPage(page);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Any page id is consumed here before it reaches the crusher; true reports the click as
        // handled.
        if (isPageButton(id)) {
            configurationPage = normalizedPage(id);
            return true;
        }
        // Without a backing crusher, as on the client, other ids report false.
        return crusher != null && crusher.handleButton(player, id);
    }

    // Pages 0 to 2 and the modules page 30 are valid page buttons.
    private static boolean isPageButton(int page) {
        return (page >= PAGE_MAIN
                && page <= PAGE_ITEMS)
                || page == PAGE_MODULES;
    }

    private static int normalizedPage(int page) {
        return isPageButton(page) ? page : PAGE_MAIN;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, TechnologyBlocks.CRUSHER.get());
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Releases the opening registered in the constructor.
        crusherInventory.stopOpen(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        // Shift-click does nothing on pages other than main and modules, and slotIndex must be a
        // valid menu index.
        if (configurationPage != PAGE_MAIN
                && configurationPage != PAGE_MODULES) return ItemStack.EMPTY;
        Slot slot = slots.get(slotIndex);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack moving = slot.getItem();
        ItemStack original = moving.copy();

        if (configurationPage == PAGE_MODULES) {
            // Menu slots 3 to 5 hold the modules; they empty into the player range from the hotbar
            // end.
            if (slotIndex >= MACHINE_MODULE_START && slotIndex <= MACHINE_SPECIALIZATION) {
                if (!moveItemStackTo(moving, PLAYER_START, PLAYER_END, true)) return ItemStack.EMPTY;
            } else if (slotIndex >= PLAYER_START && moving.getItem() instanceof MachineModuleItem module) {
                // Generic modules try menu slots 3 and 4, and any other category tries only slot
                // 5. A module that does not fit returns EMPTY rather than moving between main and
                // hotbar.
                int start = module.category() == MachineModuleCategory.GENERIC
                        ? MACHINE_MODULE_START : MACHINE_SPECIALIZATION;
                int end = module.category() == MachineModuleCategory.GENERIC
                        ? MACHINE_SPECIALIZATION : PLAYER_START;
                if (!moveItemStackTo(moving, start, end, false)) return ItemStack.EMPTY;
            } else if (slotIndex >= PLAYER_START && slotIndex < PLAYER_MAIN_END) {
                if (!moveItemStackTo(moving, PLAYER_MAIN_END, PLAYER_END, false)) return ItemStack.EMPTY;
            } else if (slotIndex >= PLAYER_MAIN_END) {
                if (!moveItemStackTo(moving, PLAYER_START, PLAYER_MAIN_END, false)) return ItemStack.EMPTY;
            } else {
                // Input and both outputs are inactive on this page, so nothing moves.
                return ItemStack.EMPTY;
            }
        } else {
            // Either result slot empties into the player range from the hotbar end.
            if (slotIndex == MACHINE_OUTPUT || slotIndex == MACHINE_BENEFICIATION_OUTPUT) {
                if (!moveItemStackTo(moving, PLAYER_START, PLAYER_END, true)) return ItemStack.EMPTY;
                slot.onQuickCraft(moving, original);
            } else if (slotIndex == MACHINE_INPUT) {
                if (!moveItemStackTo(moving, PLAYER_START, PLAYER_END, false)) return ItemStack.EMPTY;
            } else if (crusher != null && crusher.canPlaceItem(MACHINE_INPUT, moving)) {
                // The range 0 to 1 targets only the input slot.
                if (!moveItemStackTo(moving, MACHINE_INPUT, MACHINE_OUTPUT, false)) return ItemStack.EMPTY;
            } else if (slotIndex < PLAYER_MAIN_END) {
                if (!moveItemStackTo(moving, PLAYER_MAIN_END, PLAYER_END, false)) return ItemStack.EMPTY;
            } else if (!moveItemStackTo(moving, PLAYER_START, PLAYER_MAIN_END, false)) {
                return ItemStack.EMPTY;
            }
        }

        // An emptied slot is cleared, and a partly moved one is only marked changed.
        if (moving.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
        // An unchanged count returns EMPTY, which ends the vanilla repeat of the shift-click.
        if (moving.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, moving);
        return original;
    }

    private final class InputSlot extends Slot {
        private InputSlot(Container container, int slotIndex, int x, int y) { super(container, slotIndex, x, y); }
        /**
         * Without a crusher every stack may be placed; with one, container slot 0's rule applies.
         */
        @Override public boolean mayPlace(ItemStack stack) { return crusher == null || crusher.canPlaceItem(MACHINE_INPUT, stack); }
        @Override public boolean isActive() { return configurationPage == PAGE_MAIN; }
    }

    private final class ResultSlot extends Slot {
        private ResultSlot(Container container, int slotIndex, int x, int y) { super(container, slotIndex, x, y); }
        /**
         * Both result slots refuse placement and are active only on the main page.
         */
        @Override public boolean mayPlace(ItemStack stack) { return false; }
        @Override public boolean isActive() { return configurationPage == PAGE_MAIN; }
    }

    private final class PlayerInventorySlot extends Slot {
        private PlayerInventorySlot(Container container, int slotIndex, int x, int y) { super(container, slotIndex, x, y); }
        /**
         * Visibility on each page follows the shared showsInventory rule.
         */
        @Override public boolean isActive() { return ProcessingMachineMenu.showsInventory(configurationPage); }
    }
}
