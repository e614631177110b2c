/*
 * Container menu for the automaton base. The server copy wraps the base entity; the client copy
 * starts from plain containers that item and data-slot sync fill in. Slots are added in a fixed
 * order, and the index constants and quickMoveStack ranges depend on that order. A page number
 * decides which slots are active, and clicks on inactive slots are dropped. Data slot 1 carries
 * the specialization ordinal, which decides both whether storage works and which pages can be
 * reached.
 */
package br.com.pritenix.industrialized.automaton;

import br.com.pritenix.industrialized.machine.module.MachineModuleItem;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class AutomatonBaseMenu extends AbstractContainerMenu {
    /**
     * Slot ranges: 0-26 storage, 27 specialization, 28-31 upgrades, 32-40 ghost filters, 41-67
     * player inventory, 68-76 hotbar; 77 is the end bound used by quickMoveStack.
     */
    public static final int GHOST_START = 32;
    public static final int PLAYER_START = 41;
    /**
     * clickMenuButton catches ids 100-103 as page switches before any other id is passed to the
     * entity.
     */
    public static final int PAGE_MAIN = 100, PAGE_AREA = 101, PAGE_FILTER = 102, PAGE_MODULES = 103;
    public static final int INVENTORY_X = 8, INVENTORY_Y = 130;
    public static final int STORAGE_X = 8, STORAGE_Y = 64;
    public static final int MODULE_X = 10, MODULE_Y = 31;
    public static final int FILTER_X = 8, FILTER_Y = 60;
    public static final int UPGRADE_X = 44, UPGRADE_SPACING = 24, UPGRADE_Y = 42;

    private final Container machine;
    /**
     * Display-only copy of the entity's filter icons, refreshed on each broadcast; edits go
     * straight to the entity, not into this container.
     */
    private final SimpleContainer filters = new SimpleContainer(9);
    private final ContainerData data;
    private final ContainerLevelAccess access;
    /**
     * Each menu copy keeps its own page, and slot activity is worked out from it on both sides.
     */
    private int page = PAGE_MAIN;

    /**
     * Client-side constructor. The blank container and data are filled by server sync, and the
     * NULL access makes the distance check in stillValid pass.
     */
    public AutomatonBaseMenu(int id, Inventory player) {
        this(id, player, new SimpleContainer(AutomatonBaseEntity.SIZE), new SimpleContainerData(AutomatonBaseEntity.DATA_COUNT), ContainerLevelAccess.NULL);
    }

    public AutomatonBaseMenu(int id, Inventory player, Container machine, ContainerData data,
                             ContainerLevelAccess access) {
        super(AutomatonContent.MENU.get(), id);
        this.machine = machine;
        this.data = data;
        this.access = access;
        // Throws if the container or the data is smaller than the entity's sizes, which the slot
        // indices below assume.
        checkContainerSize(machine, AutomatonBaseEntity.SIZE);
        checkContainerDataCount(data, AutomatonBaseEntity.DATA_COUNT);
        for (int i = 0; i < 27; i++) {
            // Storage slots show only on the main page, and they accept or release items only
            // while the current specialization has storage.
            addSlot(new Slot(machine, i, STORAGE_X + (i % 9) * 18, STORAGE_Y + (i / 9) * 18) {
                @Override public boolean isActive() { return hasStorage() && page() == PAGE_MAIN; }
                @Override public boolean mayPlace(ItemStack stack) { return hasStorage(); }
                @Override public boolean mayPickup(Player player) { return hasStorage(); }
            });
        }
        addSlot(new Slot(machine, 27, MODULE_X, MODULE_Y) {
            @Override public boolean isActive() { return page() == PAGE_MAIN; }
            // Holds a single item, and only one that maps to a specialization other than NONE.
            @Override public int getMaxStackSize() { return 1; }
            @Override public boolean mayPlace(ItemStack s) {
                return AutomatonContent.specialization(s) != AutomatonSpecialization.NONE;
            }
        });
        for (int i = 0; i < 4; i++) {
            addSlot(new Slot(machine, 28 + i, UPGRADE_X + i * UPGRADE_SPACING, UPGRADE_Y) {
                @Override public boolean isActive() { return page() == PAGE_MODULES; }
                @Override public boolean mayPlace(ItemStack s) {
                    // Whether a stack may go here is decided by the entity's static check, which
                    // is given the container and the slot index as well as the stack.
                    return AutomatonBaseEntity.acceptsUpgrade(container, getContainerSlot(), s);
                }
            });
        }
        // Ghost filter slots: display only, edited through clicked()
        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(filters, i, FILTER_X + i * 18, FILTER_Y) {
                @Override public boolean isActive() { return page() == PAGE_FILTER; }
                @Override public boolean mayPlace(ItemStack s) { return false; }
                @Override public boolean mayPickup(Player p) { return false; }
            });
        }
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new PlayerInventorySlot(player, col + row * 9 + 9, INVENTORY_X + col * 18,
                        INVENTORY_Y + row * 18));
        // The hotbar row sits at y 188, below the three inventory rows that start at INVENTORY_Y.
        for (int col = 0; col < 9; col++)
            addSlot(new PlayerInventorySlot(player, col, INVENTORY_X + col * 18, 188));
        addDataSlots(data);
        // Paired with the stopOpen call in removed.
        machine.startOpen(player.player);
    }

    public boolean hasStorage() {
        AutomatonSpecialization[] values = AutomatonSpecialization.values();
        int role = data.get(1);
        // The range check covers a synced value that has no matching enum constant.
        return role >= 0 && role < values.length && values[role].hasStorage();
    }

    // Joins two 16-bit data slots into one int
    public int coordinate(int index) {
        // Each half is masked first so a negative low half can't sign-extend over the high bits;
        // for example, low 0xFFFF and high 0x0001 give 0x0001FFFF, which is 131071.
        return (data.get(index) & 0xFFFF) | ((data.get(index + 1) & 0xFFFF) << 16);
    }

    public int data(int index) {
        return data.get(index);
    }

    public int page() {
        // Without a specialization, only the main and modules pages can be reached; any other
        // stored page reads as main, so the area and filter slots stay hidden.
        return data.get(1) == AutomatonSpecialization.NONE.ordinal() && page != PAGE_MODULES
                ? PAGE_MAIN : page;
    }

    public static boolean showsInventory(int page) {
        return page == PAGE_MAIN || page == PAGE_FILTER || page == PAGE_MODULES;
    }

    public void setClientPage(int value) {
        // Values outside 100-103 are ignored, and the current page is kept.
        if (value >= PAGE_MAIN && value <= PAGE_MODULES) page = value;
    }

    public AutomatonUpgrades upgrades() {
        return AutomatonBaseEntity.upgrades(machine);
    }

    @Override
    public boolean stillValid(Player p) {
        // Also closes the menu once the player loses the right to configure; the client copy wraps
        // a plain container and skips that check.
        return stillValid(access, p, AutomatonContent.BASE.get())
                && (!(machine instanceof AutomatonBaseEntity b) || b.canConfigure(p));
    }

    @Override
    public void broadcastChanges() {
        // Only the server copy has the entity. The icons written into the ghost container then
        // sync to the client like normal slot contents.
        if (machine instanceof AutomatonBaseEntity b)
            for (int i = 0; i < filters.getContainerSize(); i++)
                filters.setItem(i, b.filterIcon(i));
        super.broadcastChanges();
    }

    @Override
    public void clicked(int slot, int button, ContainerInput type, Player p) {
        if (!stillValid(p)) return;
        // Clicks on slots hidden by the current page are dropped, so hidden slots can't change.
        if (slot >= 0 && slot < slots.size() && !slots.get(slot).isActive()) return;
        // Ghost slots never move items. A pickup with button 1 clears the filter, any other pickup
        // sets it from the carried stack without taking that stack, and every other click type
        // only triggers a resync.
        if (slot >= GHOST_START && slot < PLAYER_START) {
            if (type == ContainerInput.PICKUP && machine instanceof AutomatonBaseEntity b)
                b.setFilter(slot - GHOST_START, button == 1 ? ItemStack.EMPTY : getCarried());
            broadcastChanges();
            return;
        }
        // A second storage lock on top of the slots' own mayPlace and mayPickup.
        if (slot >= 0 && slot < 27 && !hasStorage()) return;
        super.clicked(slot, button, type, p);
    }

    @Override
    public boolean clickMenuButton(Player p, int id) {
        if (!stillValid(p)) return false;
        if (id >= PAGE_MAIN && id <= PAGE_MODULES) {
            page = id;
            return true;
        }
        // Any id other than a page goes to the entity; the client copy has no entity and returns
        // false.
        return machine instanceof AutomatonBaseEntity b && b.configure(id);
    }

    @Override
    public void removed(Player p) {
        super.removed(p);
        machine.stopOpen(p);
    }

    @Override
    public ItemStack quickMoveStack(Player p, int index) {
        // Ghost filter slots never take part in shift-clicks.
        if (!stillValid(p) || index < 0 || index >= slots.size() || (index >= GHOST_START && index < PLAYER_START))
            return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.isActive() || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack moving = slot.getItem(), before = moving.copy();
        boolean moved;
        if (index < GHOST_START) {
            // Machine slots below 32 empty into player slots 41-76, searched from the hotbar end.
            moved = moveItemStackTo(moving, PLAYER_START, 77, true);
        } else if (page() == PAGE_MAIN && AutomatonContent.specialization(moving)
                != AutomatonSpecialization.NONE) {
            moved = moveItemStackTo(moving, 27, 28, false);
        } else if (page() == PAGE_MODULES && moving.getItem() instanceof MachineModuleItem) {
            moved = moveItemStackTo(moving, 28, 32, false);
        } else if (page() == PAGE_MAIN && hasStorage()) {
            moved = moveItemStackTo(moving, 0, 27, false);
        } else if (index < 68) {
            moved = moveItemStackTo(moving, 68, 77, false);
        } else {
            moved = moveItemStackTo(moving, PLAYER_START, 68, false);
        }
        // Returning EMPTY stops the caller from repeating the quick move; returning the pre-move
        // copy lets it try again while any of the stack remains.
        if (!moved) return ItemStack.EMPTY;
        if (moving.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        slot.onTake(p, moving);
        return before;
    }

    private final class PlayerInventorySlot extends Slot {
        private PlayerInventorySlot(Container inventory, int index, int x, int y) {
            super(inventory, index, x, y);
        }

        /**
         * Player slots are hidden only on the area page, the one page showsInventory leaves out.
         */
        @Override public boolean isActive() { return showsInventory(page()); }
    }
}
