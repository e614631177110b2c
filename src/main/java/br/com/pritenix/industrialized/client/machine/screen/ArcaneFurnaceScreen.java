/*
 * Adapts the shared processing-machine screen to the arcane furnace. It passes arrow x 76 and the
 * translation key for the speed line, returns the furnace item as the icon, and fills the
 * idleCycleTicks hook from the furnace tuning.
 */
package br.com.pritenix.industrialized.client.machine.screen;

import br.com.pritenix.industrialized.machine.ArcaneFurnaceTuning;
import br.com.pritenix.industrialized.machine.menu.ArcaneFurnaceMenu;
import br.com.pritenix.industrialized.machine.registry.TechnologyItems;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class ArcaneFurnaceScreen extends ProcessingMachineScreen<ArcaneFurnaceMenu> {
    public static final int ARROW_X = 76;

    public ArcaneFurnaceScreen(ArcaneFurnaceMenu menu, Inventory inventory, Component title) {
        super(
                menu,
                inventory,
                title,
                ARROW_X,
                "screen.arcane_realms_industrialized.arcane_furnace.speed"
        );
    }

    @Override
    protected ItemStack machineIcon() {
        return TechnologyItems.ARCANE_FURNACE.get().getDefaultInstance();
    }

    @Override
    protected int idleCycleTicks(boolean overclocked) {
        // Besides the overclock flag, passes 0 and whether synced menu value 21 equals 1, so the
        // shown cycle changes when that value does.
        return ArcaneFurnaceTuning.processingTicks(
                overclocked,
                0,
                menu.data(21) == 1
        );
    }
}
