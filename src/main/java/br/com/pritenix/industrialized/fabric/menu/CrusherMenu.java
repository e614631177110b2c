/*
 * Builds the crusher's container menu: an input and a result slot over the crusher inventory, the
 * player's 36 slots, and 21 synced state integers. configurationPage decides whether the machine
 * slots are shown and usable. Page buttons 0–2 are handled in the menu, and the rest go to the
 * block entity. The crusher's own placement rule decides what may enter the input slot, and it
 * applies only where the real block entity is present.
 */
package br.com.pritenix.industrialized.fabric.menu;

import br.com.pritenix.industrialized.fabric.block.entity.CrusherBlockEntity;
import br.com.pritenix.industrialized.fabric.registry.IndustrializedBlocks;
import br.com.pritenix.industrialized.fabric.registry.IndustrializedMenuTypes;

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

public final class CrusherMenu extends AbstractContainerMenu {
    /**
     * Page ids double as button ids 0–2; higher ids are forwarded to the crusher.
     */
    public static final int PAGE_MAIN = 0;
    public static final int PAGE_ENERGY = 1;
    public static final int PAGE_ITEMS = 2;
    public static final int TOGGLE_OVERCLOCK = 3;
    public static final int ENERGY_SIDE_BUTTON_START = 10;
    public static final int DISABLE_ALL_ENERGY = 16;
    public static final int ITEM_SIDE_BUTTON_START = 20;
    public static final int DISABLE_ALL_ITEMS = 26;
    /**
     * Slots 0 and 1 are the machine, 2–28 the main inventory and 29–37 the hotbar; END values are
     * exclusive.
     */
    private static final int MACHINE_INPUT = 0;
    private static final int MACHINE_OUTPUT = 1;
    private static final int PLAYER_START = 2;
    private static final int PLAYER_MAIN_END = 29;
    private static final int PLAYER_END = 38;

    private final Container crusherInventory;
    private final ContainerData data;
    private final ContainerLevelAccess access;
    @Nullable
    private final CrusherBlockEntity crusher;
    private int configurationPage = PAGE_MAIN;

    public CrusherMenu(int id, Inventory inventory) {
        // Client-side constructor whose data values arrive only through sync; the NULL access
        // makes stillValid pass by default.
        this(id, inventory, new SimpleContainer(2), new SimpleContainerData(21), ContainerLevelAccess.NULL);
    }

    public CrusherMenu(int id, Inventory inventory, Container crusherInventory, ContainerData data, ContainerLevelAccess access) {
        super(IndustrializedMenuTypes.CRUSHER, id);
        checkContainerSize(crusherInventory, 2);
        checkContainerDataCount(data, 21);
        this.crusherInventory = crusherInventory;
        this.data = data;
        this.access = access;
        this.crusher = crusherInventory instanceof CrusherBlockEntity entity ? entity : null;

        // Balanced by stopOpen in removed.
        crusherInventory.startOpen(inventory.player);
        addSlot(new InputSlot(crusherInventory, MACHINE_INPUT, 58, 42));
        addSlot(new ResultSlot(crusherInventory, MACHINE_OUTPUT, 122, 42));
        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 9; ++column) {
                // Inventory index is column + row * 9 + 9; row 2, column 0 is index 27 at x 43, y
                // 179.
                addSlot(new Slot(inventory, column + row * 9 + 9, 43 + column * 18, 143 + row * 18));
            }
        }
        for (int column = 0; column < 9; ++column) {
            addSlot(new Slot(inventory, column, 43 + column * 18, 201));
        }
        // Splits each of the 21 values into two 16-bit sync slots.
        addDataSlots(FabricMenuDataSync.int32(data));
    }

    public int data(int index) {
        return data.get(index);
    }

    public int configurationPage() {
        return configurationPage;
    }

    public void setClientConfigurationPage(int page) {
        // Values outside 0–2 fall back to PAGE_MAIN.
        configurationPage = normalizedPage(page);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id >= PAGE_MAIN && id <= PAGE_ITEMS) {
            configurationPage = normalizedPage(id);
            return true;
        }
        // False on the client, where crusher is null.
        return crusher != null && crusher.handleButton(player, id);
    }

    private static int normalizedPage(int page) {
        return page >= PAGE_MAIN && page <= PAGE_ITEMS ? page : PAGE_MAIN;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, IndustrializedBlocks.CRUSHER);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        crusherInventory.stopOpen(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        // Hidden slots on other pages take no part in shift-clicks.
        if (configurationPage != PAGE_MAIN) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(slotIndex);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack moving = slot.getItem();
        ItemStack original = moving.copy();
        if (slotIndex == MACHINE_OUTPUT) {
            // Reverse order tries the hotbar before the main inventory.
            if (!moveItemStackTo(moving, PLAYER_START, PLAYER_END, true)) {
                return ItemStack.EMPTY;
            }
            slot.onQuickCraft(moving, original);
        } else if (slotIndex == MACHINE_INPUT) {
            if (!moveItemStackTo(moving, PLAYER_START, PLAYER_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (crusher != null && crusher.canPlaceItem(MACHINE_INPUT, moving)) {
            if (!moveItemStackTo(moving, MACHINE_INPUT, MACHINE_INPUT + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (slotIndex < PLAYER_MAIN_END) {
            if (!moveItemStackTo(moving, PLAYER_MAIN_END, PLAYER_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(moving, PLAYER_START, PLAYER_MAIN_END, false)) {
            return ItemStack.EMPTY;
        }
        if (moving.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // An unchanged count means nothing moved, so EMPTY is returned.
        if (moving.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, moving);
        return original;
    }

    private final class InputSlot extends Slot {
        private InputSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // With no crusher, as on the client, any stack may be placed, and the server-side menu
            // applies the crusher's rule.
            return crusher == null || crusher.canPlaceItem(MACHINE_INPUT, stack);
        }

        @Override
        public boolean isActive() {
            // Only visible on the main page.
            return configurationPage == PAGE_MAIN;
        }
    }

    private final class ResultSlot extends Slot {
        private ResultSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Output is take-only.
            return false;
        }

        @Override
        public boolean isActive() {
            return configurationPage == PAGE_MAIN;
        }
    }
}
