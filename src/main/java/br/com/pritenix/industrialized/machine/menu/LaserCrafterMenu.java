/*
 * Builds the inventory view of a laser crafter: a grid of pattern slots, one acceleration module
 * slot, the player's inventory, and nine integers synced from the machine. A configuration page
 * value decides which slots are active: patterns on the main page, the acceleration slot on the
 * modules page, and the player's inventory on both. Page changes and a process-target cycle arrive
 * as button ids through clickMenuButton. The busy flag in data slot 6 locks every machine slot
 * against placing, taking and shift-clicking. The two-argument constructor starts from an empty
 * 29-slot container and zeroed data.
 */
package br.com.pritenix.industrialized.machine.menu;

import br.com.pritenix.industrialized.machine.LaserCrafterTuning;
import br.com.pritenix.industrialized.machine.block.entity.LaserCrafterBlockEntity;
import br.com.pritenix.industrialized.machine.item.ArcanePatternItem;
import br.com.pritenix.industrialized.machine.module.MachineModuleCategory;
import br.com.pritenix.industrialized.machine.module.MachineModuleItem;
import br.com.pritenix.industrialized.machine.module.MachineModuleTarget;
import br.com.pritenix.industrialized.machine.module.MachineModuleType;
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

public final class LaserCrafterMenu extends AbstractContainerMenu {
    public static final int PAGE_MAIN = 0;
    public static final int PAGE_MODULES = 30;
    /**
     * Button id for cycling the process target; it differs from the page ids 0 and 30, so
     * clickMenuButton can tell the two kinds of button apart.
     */
    public static final int CYCLE_PROCESS_TARGET = 40;
    public static final int VANILLA_SLOT_PITCH = 18;
    public static final int INVENTORY_X = 8;
    public static final int INVENTORY_Y = 104;
    private static final int PATTERN_COLUMNS = 3;
    private static final int PATTERN_X = 10;
    private static final int PATTERN_Y = 32;
    private static final int ACCELERATION_X = 80;
    private static final int ACCELERATION_Y = 42;
    /**
     * Menu slot indices, not container indices: patterns take 0–8, the acceleration slot 9, the
     * player's main rows 10–36 and the hotbar 37–45. These hold only while the pattern loop adds
     * PATTERN_MENU_END slots.
     */
    public static final int PATTERN_MENU_START = 0;
    public static final int PATTERN_MENU_END = 9;
    public static final int ACCELERATION_MENU_SLOT = 9;
    public static final int PLAYER_START = PATTERN_MENU_END + 1;
    public static final int PLAYER_MAIN_END = PLAYER_START + 27;
    public static final int PLAYER_END = PLAYER_MAIN_END + 9;

    /**
     * When built by the two-argument constructor this is a plain SimpleContainer, so the
     * block-entity check in clickMenuButton fails.
     */
    private final Container laserInventory;
    private final ContainerData data;
    private final ContainerLevelAccess access;
    /**
     * Remembered so that clickMenuButton accepts clicks only from the player this menu was built
     * for.
     */
    private final Player menuPlayer;
    /**
     * Holds only PAGE_MAIN or PAGE_MODULES, because every write goes through normalizedPage or
     * follows an isPageButton check.
     */
    private int configurationPage = PAGE_MAIN;

    public LaserCrafterMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(29),
                new SimpleContainerData(9), ContainerLevelAccess.NULL);
    }

    public LaserCrafterMenu(int containerId, Inventory inventory, Container laserInventory, ContainerData data,
            ContainerLevelAccess access) {
        super(TechnologyMenuTypes.LASER_CRAFTER.get(), containerId);
        // Both checks throw if the container has fewer than 29 slots or the data fewer than 9
        // values.
        checkContainerSize(laserInventory, 29);
        checkContainerDataCount(data, 9);
        this.laserInventory = laserInventory;
        this.data = data;
        this.access = access;
        this.menuPlayer = inventory.player;
        // Paired with the stopOpen call in removed.
        laserInventory.startOpen(inventory.player);

        // Lays patterns out in three columns; for example slot 4 lands at x 10 + 1*18 = 28, y 32 +
        // 1*18 = 50.
        for (int slot = 0; slot < LaserCrafterTuning.PATTERN_SLOTS; slot++) {
            addSlot(new PatternSlot(laserInventory, PATTERN_MENU_START + slot,
                    PATTERN_X + (slot % PATTERN_COLUMNS) * VANILLA_SLOT_PITCH,
                    PATTERN_Y + (slot / PATTERN_COLUMNS) * VANILLA_SLOT_PITCH));
        }
        // The acceleration slot uses container index 9, the same number as its menu index.
        addSlot(new AccelerationSlot(laserInventory, ACCELERATION_MENU_SLOT, ACCELERATION_X, ACCELERATION_Y));
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Container indices 9–35 are the player's main rows; the hotbar (0–8) follows 58
                // pixels below the first row, at y 162.
                addSlot(new PlayerInventorySlot(inventory, column + row * 9 + 9, INVENTORY_X + column * VANILLA_SLOT_PITCH,
                        INVENTORY_Y + row * VANILLA_SLOT_PITCH));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new PlayerInventorySlot(inventory, column, INVENTORY_X + column * VANILLA_SLOT_PITCH,
                    INVENTORY_Y + 58));
        }
        // Registers the nine integers with the menu's data-slot syncing so the client sees the
        // machine's values.
        addDataSlots(data);
    }

    public int data(int index) { return data.get(index); }
    // Data slot 6 carries the crafter's busy flag.
    public boolean busy() { return data.get(6) != 0; }
    public int configurationPage() { return configurationPage; }

    /**
     * An unknown page falls back to PAGE_MAIN rather than keeping the current page.
     */
    public void setClientConfigurationPage(int page) {
        configurationPage = normalizedPage(page);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Refuses clicks from any other player, from a player whose open menu is not this one,
        // from spectators and from players no longer in range of the block.
        if (player != menuPlayer || player.containerMenu != this || player.isSpectator() || !stillValid(player)) return false;
        // The cycle runs only on the main page and only against the real block entity;
        // cycleProcessTarget's own result decides whether the click counts.
        if (id == CYCLE_PROCESS_TARGET) return configurationPage == PAGE_MAIN
                && laserInventory instanceof LaserCrafterBlockEntity laser && laser.cycleProcessTarget();
        // Any id other than 0, 30 or 40 is refused and leaves the page unchanged.
        if (!isPageButton(id)) return false;
        configurationPage = normalizedPage(id);
        return true;
    }

    private static boolean isPageButton(int page) {
        return page == PAGE_MAIN || page == PAGE_MODULES;
    }

    /**
     * Maps anything that is not a page button to the main page, e.g. 1 becomes 0.
     */
    private static int normalizedPage(int page) {
        return isPageButton(page) ? page : PAGE_MAIN;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, TechnologyBlocks.LASER_CRAFTER.get());
    }

    @Override
    public void removed(Player player) { super.removed(player); laserInventory.stopOpen(player); }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        if (slotIndex < 0 || slotIndex >= slots.size()) return ItemStack.EMPTY;
        // Machine slots refuse shift-click while the crafter is busy, and each machine group
        // refuses it while its page is hidden, so hidden slots cannot be emptied.
        if (slotIndex < PLAYER_START && busy()) return ItemStack.EMPTY;
        if (slotIndex >= PATTERN_MENU_START && slotIndex < ACCELERATION_MENU_SLOT
                && configurationPage != PAGE_MAIN) return ItemStack.EMPTY;
        if (slotIndex == ACCELERATION_MENU_SLOT && configurationPage != PAGE_MODULES) return ItemStack.EMPTY;
        Slot slot = slots.get(slotIndex);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack moving = slot.getItem();
        ItemStack original = moving.copy();

        if (slotIndex < PLAYER_START) {
            // Machine slots empty into the whole player range, filling from the hotbar end first
            // because of the reverse flag.
            if (!moveItemStackTo(moving, PLAYER_START, PLAYER_END, true)) return ItemStack.EMPTY;
        } else if (configurationPage == PAGE_MAIN && moving.getItem() instanceof ArcanePatternItem) {
            // Player items go to the pattern grid only on the main page and only if they are
            // patterns; each PatternSlot still checks busy and holds one item.
            if (!moveItemStackTo(moving, PATTERN_MENU_START, ACCELERATION_MENU_SLOT, false)) return ItemStack.EMPTY;
        } else if (configurationPage == PAGE_MODULES && isAcceleration(moving)) {
            // Acceleration modules go to slot 9 only on the modules page; AccelerationSlot still
            // checks busy and caps the stack.
            if (!moveItemStackTo(moving, ACCELERATION_MENU_SLOT, PLAYER_START, false)) return ItemStack.EMPTY;
        } else if (slotIndex < PLAYER_MAIN_END) {
            // Anything else swaps within the player: main rows (10–36) go to the hotbar, and
            // hotbar items go to the main rows.
            if (!moveItemStackTo(moving, PLAYER_MAIN_END, PLAYER_END, false)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(moving, PLAYER_START, PLAYER_MAIN_END, false)) return ItemStack.EMPTY;

        // An emptied source slot is cleared outright; otherwise it is marked changed so the
        // smaller count is saved.
        if (moving.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
        // A stack that moved no items returns EMPTY, which reports the shift-click as doing
        // nothing.
        if (moving.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, moving);
        return original;
    }

    /**
     * Accepts only machine module items of the acceleration type that declare support for the
     * laser crafter.
     */
    private static boolean isAcceleration(ItemStack stack) {
        return stack.getItem() instanceof MachineModuleItem module
                && module.type() == MachineModuleType.ACCELERATION
                && module.supports(MachineModuleTarget.LASER_CRAFTER);
    }

    private final class PlayerInventorySlot extends Slot {
        private PlayerInventorySlot(Container container, int slot, int x, int y) { super(container, slot, x, y); }
        /**
         * Player slots are hidden on any page other than main and modules.
         */
        @Override public boolean isActive() { return configurationPage == PAGE_MAIN || configurationPage == PAGE_MODULES; }
    }

    private final class PatternSlot extends Slot {
        private PatternSlot(Container container, int slot, int x, int y) { super(container, slot, x, y); }
        @Override public boolean mayPlace(ItemStack stack) {
            // Takes only arcane patterns, only on the main page and only while the crafter is
            // idle.
            return isActive() && !busy() && stack.getItem() instanceof ArcanePatternItem;
        }
        @Override public boolean mayPickup(Player player) { return isActive() && !busy(); }
        @Override public boolean isActive() { return configurationPage == PAGE_MAIN; }
        /**
         * Each pattern slot holds a single item.
         */
        @Override public int getMaxStackSize() { return 1; }
    }

    private final class AccelerationSlot extends Slot {
        private AccelerationSlot(Container container, int slot, int x, int y) { super(container, slot, x, y); }
        @Override public boolean mayPlace(ItemStack stack) {
            // Takes only laser-crafter acceleration modules, only on the modules page and only
            // while idle.
            return isActive() && !busy() && isAcceleration(stack);
        }
        @Override public boolean mayPickup(Player player) { return isActive() && !busy(); }
        @Override public boolean isActive() { return configurationPage == PAGE_MODULES; }
        @Override public int getMaxStackSize() {
            // The cap comes from the generic module category, not from this class.
            return MachineModuleCategory.GENERIC.maximumStackSize();
        }
    }
}
