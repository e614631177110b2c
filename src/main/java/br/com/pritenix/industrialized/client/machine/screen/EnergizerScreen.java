/*
 * Adapts the shared processing-machine screen to the energizer. It passes arrow x 94 and the cycle
 * translation key, returns the energizer item as the icon, and fills the idleCycleTicks hook from
 * the energizer tuning.
 */
package br.com.pritenix.industrialized.client.machine.screen;

import br.com.pritenix.industrialized.machine.EnergizerTuning;
import br.com.pritenix.industrialized.machine.menu.EnergizerMenu;
import br.com.pritenix.industrialized.machine.registry.TechnologyItems;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class EnergizerScreen extends ProcessingMachineScreen<EnergizerMenu> {
    public static final int ARROW_X = 94;

    public EnergizerScreen(EnergizerMenu menu, Inventory inventory, Component title) {
        super(
                menu,
                inventory,
                title,
                ARROW_X,
                "screen.arcane_realms_industrialized.energizer.cycle"
        );
    }

    @Override
    protected ItemStack machineIcon() {
        return TechnologyItems.ENERGIZER.get().getDefaultInstance();
    }

    @Override
    protected int idleCycleTicks(boolean overclocked) {
        // The result depends only on the overclock flag, taken straight from the energizer tuning.
        return EnergizerTuning.processingTicks(overclocked);
    }
}
