/*
 * Builds the arcane furnace's container menu for both sides: one input and one result slot backed
 * by the furnace inventory, then the player's 36 inventory slots, plus 21 integers of machine
 * state sent to the client through FabricMenuDataSync. A shared configurationPage field picks the
 * view. Only the main page activates the machine slots and allows shift-click moves. Button ids
 * 0–2 switch that page locally, and every other id goes to the block entity. That block entity
 * exists only when the real furnace inventory is passed in, so server-only actions are skipped on
 * the client-side menu.
 */
package br.com.pritenix.industrialized.fabric.menu;

import br.com.pritenix.industrialized.fabric.block.entity.ArcaneFurnaceBlockEntity;
import br.com.pritenix.industrialized.fabric.registry.IndustrializedBlocks;
import br.com.pritenix.industrialized.fabric.registry.IndustrializedMenuTypes;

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
import net.minecraft.world.item.crafting.RecipePropertySet;

import org.jetbrains.annotations.Nullable;

public final class ArcaneFurnaceMenu extends AbstractContainerMenu {
    /**
     * Page ids double as menu button ids, so clicks 0 to 2 never reach the block entity.
     */
    public static final int PAGE_MAIN = 0;
    public static final int PAGE_ENERGY = 1;
    public static final int PAGE_ITEMS = 2;
    /**
     * Ids from 3 upward are not handled in this menu; clickMenuButton forwards them to the block
     * entity.
     */
    public static final int TOGGLE_OVERCLOCK = 3;
    public static final int ENERGY_SIDE_BUTTON_START = 10;
    public static final int DISABLE_ALL_ENERGY = 16;
    public static final int ITEM_SIDE_BUTTON_START = 20;
    public static final int DISABLE_ALL_ITEMS = 26;
    /**
     * Menu slot indexes: 0 and 1 are the machine, 2–28 the 27 main inventory slots and 29–37 the
     * hotbar; the END values are exclusive bounds for moveItemStackTo.
     */
    private static final int MACHINE_INPUT = 0;
    private static final int MACHINE_OUTPUT = 1;
    private static final int PLAYER_START = 2;
    private static final int PLAYER_MAIN_END = 29;
    private static final int PLAYER_END = 38;

    private final Container furnaceInventory;
    private final ContainerData data;
    private final ContainerLevelAccess access;
    private final RecipePropertySet acceptedInputs;
    /**
     * Null when the menu wraps a plain container, as the client-side constructor does.
     */
    @Nullable
    private final ArcaneFurnaceBlockEntity furnace;
    /**
     * Changed by clickMenuButton or setClientConfigurationPage; out-of-range values fall back to
     * PAGE_MAIN.
     */
    private int configurationPage = PAGE_MAIN;

    /**
     * Client-side constructor: an empty two-slot container and a 21-entry data block whose values
     * arrive only by sync, and the NULL level access lets stillValid pass by default.
     */
    public ArcaneFurnaceMenu(int id, Inventory inventory) {
        this(
                id,
                inventory,
                new SimpleContainer(2),
                new SimpleContainerData(21),
                ContainerLevelAccess.NULL);
    }

    public ArcaneFurnaceMenu(
            int id,
            Inventory inventory,
            Container furnaceInventory,
            ContainerData data,
            ContainerLevelAccess access) {
        super(IndustrializedMenuTypes.ARCANE_FURNACE, id);
        // Fails fast if the container or data block is smaller than the slot and sync layout below
        // expects.
        checkContainerSize(furnaceInventory, 2);
        checkContainerDataCount(data, 21);
        this.furnaceInventory = furnaceInventory;
        this.data = data;
        this.access = access;
        // Only a real block entity enables button handling and experience rewards.
        this.furnace = furnaceInventory instanceof ArcaneFurnaceBlockEntity entity ? entity : null;
        // Furnace input set that filters both placement and shift-clicks into the input slot.
        this.acceptedInputs = inventory.player.level().recipeAccess().propertySet(RecipePropertySet.FURNACE_INPUT);

        // Paired with stopOpen in removed.
        furnaceInventory.startOpen(inventory.player);

        // The order of addSlot calls fixes the index constants: input 0, result 1, then the player
        // slots.
        addSlot(new InputSlot(furnaceInventory, MACHINE_INPUT, 58, 42));
        addSlot(new ResultSlot(furnaceInventory, MACHINE_OUTPUT, 122, 42));
        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 9; ++column) {
                // Inventory indices 9–35 become menu slots 2–28; for example row 1, column 3 is
                // inventory index 21 drawn at x 97, y 161.
                addSlot(new Slot(inventory, column + row * 9 + 9, 43 + column * 18, 143 + row * 18));
            }
        }
        for (int column = 0; column < 9; ++column) {
            // Hotbar inventory indices 0–8 become menu slots 29–37 along y 201.
            addSlot(new Slot(inventory, column, 43 + column * 18, 201));
        }
        // Each of the 21 logical values takes two 16-bit data slots, so values wider than 16 bits
        // reach the client intact.
        addDataSlots(FabricMenuDataSync.int32(data));
    }

    public int data(int index) {
        return data.get(index);
    }

    public int configurationPage() {
        return configurationPage;
    }

    /**
     * Out-of-range pages such as 5 or -1 become PAGE_MAIN.
     */
    public void setClientConfigurationPage(int page) {
        this.configurationPage = normalizedPage(page);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id >= PAGE_MAIN && id <= PAGE_ITEMS) {
            configurationPage = normalizedPage(id);
            return true;
        }
        // Always false on the client-side menu, where furnace is null.
        return furnace != null && furnace.handleButton(player, id);
    }

    private static int normalizedPage(int page) {
        return page >= PAGE_MAIN && page <= PAGE_ITEMS ? page : PAGE_MAIN;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, IndustrializedBlocks.ARCANE_FURNACE);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        furnaceInventory.stopOpen(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        // Slots hidden on the other pages must not take part in shift-click moves.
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
            // Results fill the player slots from the end, so the hotbar is tried before the main
            // inventory.
            if (!moveItemStackTo(moving, PLAYER_START, PLAYER_END, true)) {
                return ItemStack.EMPTY;
            }
            // Lets the slot react to the count difference between original and the remaining
            // stack.
            slot.onQuickCraft(moving, original);
        } else if (slotIndex == MACHINE_INPUT) {
            if (!moveItemStackTo(moving, PLAYER_START, PLAYER_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (acceptedInputs.test(moving)) {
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
        // Returning EMPTY signals that nothing moved.
        if (moving.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }
        // For the result slot this awards recipes and experience on the server.
        slot.onTake(player, moving);
        return original;
    }

    private final class InputSlot extends Slot {
        private InputSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Both the furnace recipe set and the container's own placement rule must accept the
            // stack.
            return acceptedInputs.test(stack) && furnaceInventory.canPlaceItem(MACHINE_INPUT, stack);
        }

        @Override
        public boolean isActive() {
            // Hides the slot on the configuration pages.
            return configurationPage == PAGE_MAIN;
        }
    }

    private final class ResultSlot extends Slot {
        private ResultSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Players may only take from the result slot.
            return false;
        }

        @Override
        public boolean isActive() {
            return configurationPage == PAGE_MAIN;
        }

        @Override
        public void onTake(Player player, ItemStack stack) {
            super.onTake(player, stack);
            // Experience is granted only for a server player with a real furnace behind the menu.
            if (player instanceof ServerPlayer serverPlayer && furnace != null) {
                furnace.awardUsedRecipesAndPopExperience(serverPlayer);
            }
        }
    }
}
