/*
 * Provides the energy battery's menu, which has no item slots and only syncs 16 state integers and
 * routes button clicks. Button ids 0–2 change the locally held configuration page. All other ids,
 * such as the absorption, radius and side controls, go to the battery block entity. The
 * client-side constructor passes a null battery, so forwarded buttons do nothing there.
 */
package br.com.pritenix.industrialized.fabric.menu;

import br.com.pritenix.industrialized.fabric.block.entity.EnergyBatteryBlockEntity;
import br.com.pritenix.industrialized.fabric.registry.IndustrializedBlocks;
import br.com.pritenix.industrialized.fabric.registry.IndustrializedMenuTypes;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class EnergyBatteryMenu extends AbstractContainerMenu {
    public static final int PAGE_MAIN = 0;
    public static final int PAGE_ENERGY = 1;
    public static final int PAGE_ITEMS = 2;
    /**
     * Ids from 3 upward are not interpreted in this menu; clickMenuButton forwards them unchanged.
     */
    public static final int TOGGLE_ABSORPTION = 3;
    public static final int RADIUS_DOWN = 4;
    public static final int RADIUS_UP = 5;
    public static final int TOGGLE_OVERCLOCK = 6;
    public static final int TOGGLE_ABSORPTION_PARTICLES = 7;
    public static final int SIDE_BUTTON_START = 10;
    public static final int DISABLE_ALL_ENERGY = 16;

    private final ContainerData data;
    private final ContainerLevelAccess access;
    @Nullable
    private final EnergyBatteryBlockEntity battery;
    private int configurationPage = PAGE_MAIN;

    public EnergyBatteryMenu(int id, Inventory inventory) {
        // Client-side constructor: data is filled by sync, and the NULL access makes stillValid
        // pass by default.
        this(id, inventory, new SimpleContainerData(16), ContainerLevelAccess.NULL, null);
    }

    public EnergyBatteryMenu(
            int id,
            Inventory inventory,
            ContainerData data,
            ContainerLevelAccess access,
            @Nullable EnergyBatteryBlockEntity battery) {
        super(IndustrializedMenuTypes.ENERGY_BATTERY, id);
        checkContainerDataCount(data, 16);
        this.data = data;
        this.access = access;
        this.battery = battery;
        // Only data slots are added, so the 16 values travel as 32 16-bit entries.
        addDataSlots(FabricMenuDataSync.int32(data));
    }

    public int data(int index) {
        return data.get(index);
    }

    public int configurationPage() {
        return configurationPage;
    }

    public void setClientConfigurationPage(int page) {
        // Pages outside 0–2 become PAGE_MAIN.
        this.configurationPage = normalizedPage(page);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id >= PAGE_MAIN && id <= PAGE_ITEMS) {
            configurationPage = normalizedPage(id);
            return true;
        }
        // Returns false when no battery is attached.
        return battery != null && battery.handleButton(player, id);
    }

    private static int normalizedPage(int page) {
        return page >= PAGE_MAIN && page <= PAGE_ITEMS ? page : PAGE_MAIN;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, IndustrializedBlocks.ENERGY_BATTERY);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        // There are no slots, so a shift-click never moves anything.
        return ItemStack.EMPTY;
    }
}
