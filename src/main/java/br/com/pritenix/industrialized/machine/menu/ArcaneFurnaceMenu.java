/*
 * Builds the arcane furnace menu. Menu slots 0 to 4 are the furnace's input, output, two generic
 * module slots and a specialization slot, followed by 27 main-inventory and 9 hotbar slots and 22
 * synced data values. A per-menu configuration page decides which slots are active. It changes
 * through clickMenuButton on the server and setClientConfigurationPage on the client, and other
 * button ids go to the furnace block entity when one backs the menu. quickMoveStack routes
 * shift-clicks by page and by slot.
 */
package br.com.pritenix.industrialized.machine.menu;

import br.com.pritenix.industrialized.machine.block.entity.ArcaneFurnaceBlockEntity;
import br.com.pritenix.industrialized.machine.module.MachineModuleCategory;
import br.com.pritenix.industrialized.machine.module.MachineModuleItem;
import br.com.pritenix.industrialized.machine.module.MachineModuleTarget;
import br.com.pritenix.industrialized.machine.registry.TechnologyBlocks;
import br.com.pritenix.industrialized.machine.registry.TechnologyMenuTypes;

import net.minecraft.server.level.ServerPlayer;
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

public final class ArcaneFurnaceMenu extends AbstractContainerMenu implements ProcessingMachineMenu {
    /**
     * These are menu slot indexes, used as end-exclusive ranges: generic modules are 2 and 3,
     * specialization is 4, the main inventory is 5 to 31 and the hotbar is 32 to 40.
     */
    private static final int MACHINE_INPUT = 0;
    private static final int MACHINE_OUTPUT = 1;
    private static final int MACHINE_MODULE_START = 2;
    private static final int MACHINE_SPECIALIZATION = 4;
    private static final int PLAYER_START = 5;
    private static final int PLAYER_MAIN_END = 32;
    private static final int PLAYER_END = 41;

    public static final int RECIPE_INPUT_SLOT_START = MACHINE_INPUT;
    public static final int RECIPE_INPUT_SLOT_COUNT = 1;
    public static final int PLAYER_INVENTORY_SLOT_START = PLAYER_START;
    public static final int PLAYER_INVENTORY_SLOT_COUNT = PLAYER_END - PLAYER_START;

    private final Container furnaceInventory;
    private final ContainerData data;
    private final ContainerLevelAccess access;
    @Nullable private final ArcaneFurnaceBlockEntity furnace;
    /**
     * Read live by the slot activity checks and the module slot suppliers. Each new menu starts on
     * the main page.
     */
    private int configurationPage = PAGE_MAIN;

    public ArcaneFurnaceMenu(int containerId, Inventory inventory) {
        // Client constructor: a 5-slot placeholder and 22 data values that sync fills in.
        this(containerId, inventory, new SimpleContainer(5), new SimpleContainerData(22), ContainerLevelAccess.NULL);
    }

    public ArcaneFurnaceMenu(
            int containerId,
            Inventory inventory,
            Container furnaceInventory,
            ContainerData data,
            ContainerLevelAccess access) {
        super(TechnologyMenuTypes.ARCANE_FURNACE.get(), containerId);
        // Throws on a smaller container or data array, since slot indexes up to 4 and data indexes
        // up to 21 are read.
        checkContainerSize(furnaceInventory, 5);
        checkContainerDataCount(data, 22);
        this.furnaceInventory = furnaceInventory;
        this.data = data;
        this.access = access;
        // Only a real block entity yields a furnace. On the client this stays null, so button
        // handling and experience awards are skipped.
        this.furnace = furnaceInventory instanceof ArcaneFurnaceBlockEntity entity ? entity : null;

        furnaceInventory.startOpen(inventory.player);
        addSlot(new InputSlot(furnaceInventory, MACHINE_INPUT, 50, PROCESS_Y));
        addSlot(new ResultSlot(furnaceInventory, MACHINE_OUTPUT, 110, PROCESS_Y));
        // Each module slot gets a supplier that reads the live page, so the slot is active only
        // while the modules page is shown.
        addSlot(new MachineModuleSlot(furnaceInventory, MACHINE_MODULE_START, FIRST_GENERIC_X, MODULE_Y,
                2, 3, 4, MachineModuleTarget.ARCANE_FURNACE, () -> configurationPage == PAGE_MODULES));
        addSlot(new MachineModuleSlot(furnaceInventory, MACHINE_MODULE_START + 1, SECOND_GENERIC_X, MODULE_Y,
                2, 3, 4, MachineModuleTarget.ARCANE_FURNACE, () -> configurationPage == PAGE_MODULES));
        addSlot(new MachineModuleSlot(furnaceInventory, MACHINE_SPECIALIZATION, SPECIALIZATION_X, MODULE_Y,
                2, 3, 4, MachineModuleTarget.ARCANE_FURNACE, () -> configurationPage == PAGE_MODULES));

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // The main rows (inventory indexes 9 to 35) are added before the hotbar (0 to 8),
                // which puts PLAYER_MAIN_END at 32.
                addSlot(new PlayerInventorySlot(inventory, column + row * 9 + 9, INVENTORY_X + column * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new PlayerInventorySlot(inventory, column, INVENTORY_X + column * 18, 162));
        }
        // Registers the 22 values for syncing, so data(index) reads them on the client.
        addDataSlots(data);
    }

    @Override public int data(int index) { return data.get(index); }
    @Override public int configurationPage() { return configurationPage; }
    @Override
    public void setClientConfigurationPage(int page) { configurationPage = normalizedPage(page); }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Any page id is consumed here and never reaches the furnace; true reports the click as
        // handled.
        if (isPageButton(id)) {
            configurationPage = normalizedPage(id);
            return true;
        }
        // Without a backing furnace, as on the client, other ids report false.
        return furnace != null && furnace.handleButton(player, id);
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
        return stillValid(access, player, TechnologyBlocks.ARCANE_FURNACE.get());
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Releases the opening registered in the constructor.
        furnaceInventory.stopOpen(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        // Shift-clicking only works on the main page and the modules page.
        if (configurationPage != PAGE_MAIN
                && configurationPage != PAGE_MODULES) return ItemStack.EMPTY;
        // slotIndex is not range-checked, so it must be a valid menu index.
        Slot slot = slots.get(slotIndex);
        if (!slot.hasItem()) return ItemStack.EMPTY;

        ItemStack moving = slot.getItem();
        // The snapshot is taken before moveItemStackTo shrinks moving. It serves the count check
        // below and is the return value.
        ItemStack original = moving.copy();
        if (configurationPage == PAGE_MODULES) {
            // Module slots 2 to 4 empty into the player range from the hotbar end.
            if (slotIndex >= MACHINE_MODULE_START && slotIndex <= MACHINE_SPECIALIZATION) {
                if (!moveItemStackTo(moving, PLAYER_START, PLAYER_END, true)) return ItemStack.EMPTY;
            } else if (slotIndex >= PLAYER_START && moving.getItem() instanceof MachineModuleItem module) {
                // Generic modules try slots 2 and 3, and any other category tries only slot 4. A
                // module that does not fit returns EMPTY rather than moving between main and
                // hotbar.
                int start = module.category() == MachineModuleCategory.GENERIC ? MACHINE_MODULE_START : MACHINE_SPECIALIZATION;
                int end = module.category() == MachineModuleCategory.GENERIC ? MACHINE_SPECIALIZATION : PLAYER_START;
                if (!moveItemStackTo(moving, start, end, false)) return ItemStack.EMPTY;
            } else if (slotIndex >= PLAYER_START && slotIndex < PLAYER_MAIN_END) {
                if (!moveItemStackTo(moving, PLAYER_MAIN_END, PLAYER_END, false)) return ItemStack.EMPTY;
            } else if (slotIndex >= PLAYER_MAIN_END) {
                if (!moveItemStackTo(moving, PLAYER_START, PLAYER_MAIN_END, false)) return ItemStack.EMPTY;
            } else {
                // Input and output are inactive on this page, so nothing moves.
                return ItemStack.EMPTY;
            }
        } else if (slotIndex == MACHINE_OUTPUT) {
            // onQuickCraft gets the original and the remainder, from which the moved count
            // follows.
            if (!moveItemStackTo(moving, PLAYER_START, PLAYER_END, true)) return ItemStack.EMPTY;
            slot.onQuickCraft(moving, original);
        } else if (slotIndex == MACHINE_INPUT) {
            if (!moveItemStackTo(moving, PLAYER_START, PLAYER_END, false)) return ItemStack.EMPTY;
        } else if (furnaceInventory.canPlaceItem(MACHINE_INPUT, moving)) {
            if (!moveItemStackTo(moving, MACHINE_INPUT, MACHINE_OUTPUT, false)) return ItemStack.EMPTY;
        } else if (slotIndex < PLAYER_MAIN_END) {
            if (!moveItemStackTo(moving, PLAYER_MAIN_END, PLAYER_END, false)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(moving, PLAYER_START, PLAYER_MAIN_END, false)) {
            return ItemStack.EMPTY;
        }

        if (moving.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
        // An unchanged count returns EMPTY, which ends the vanilla repeat of the shift-click.
        if (moving.getCount() == original.getCount()) return ItemStack.EMPTY;
        // For the output slot this reaches ResultSlot.onTake, which awards recipes and experience.
        slot.onTake(player, moving);
        return original;
    }

    private final class InputSlot extends Slot {
        private InputSlot(Container container, int slotIndex, int x, int y) { super(container, slotIndex, x, y); }
        /**
         * Defers to the container's rule for slot 0; on the client this is the placeholder's
         * check.
         */
        @Override public boolean mayPlace(ItemStack stack) { return furnaceInventory.canPlaceItem(MACHINE_INPUT, stack); }
        @Override public boolean isActive() { return configurationPage == PAGE_MAIN; }
    }

    private final class ResultSlot extends Slot {
        private ResultSlot(Container container, int slotIndex, int x, int y) { super(container, slotIndex, x, y); }
        /**
         * Output can only be taken, and only on the main page.
         */
        @Override public boolean mayPlace(ItemStack stack) { return false; }
        @Override public boolean isActive() { return configurationPage == PAGE_MAIN; }
        @Override public void onTake(Player player, ItemStack stack) {
            super.onTake(player, stack);
            // Awards only on the server, and only with a backing furnace.
            if (player instanceof ServerPlayer serverPlayer && furnace != null) furnace.awardUsedRecipesAndPopExperience(serverPlayer);
        }
    }

    private final class PlayerInventorySlot extends Slot {
        private PlayerInventorySlot(Container container, int slotIndex, int x, int y) { super(container, slotIndex, x, y); }
        /**
         * Visibility on each page follows the shared showsInventory rule.
         */
        @Override public boolean isActive() { return ProcessingMachineMenu.showsInventory(configurationPage); }
    }
}
