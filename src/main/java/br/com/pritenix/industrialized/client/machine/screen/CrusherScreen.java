/*
 * Adapts the shared processing-machine screen to the crusher. It passes arrow x 67 and the cycle
 * translation key, returns the crusher item as the icon, and fills the idleCycleTicks hook from
 * the crusher tuning.
 */
package br.com.pritenix.industrialized.client.machine.screen;

import br.com.pritenix.industrialized.machine.CrusherTuning;
import br.com.pritenix.industrialized.machine.menu.CrusherMenu;
import br.com.pritenix.industrialized.machine.registry.TechnologyItems;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class CrusherScreen extends ProcessingMachineScreen<CrusherMenu> {
    public static final int ARROW_X = 67;

    public CrusherScreen(CrusherMenu menu, Inventory inventory, Component title) {
        super(
                menu,
                inventory,
                title,
                ARROW_X,
                "screen.arcane_realms_industrialized.crusher.cycle"
        );
    }

    @Override
    protected ItemStack machineIcon() {
        return TechnologyItems.CRUSHER.get().getDefaultInstance();
    }

    @Override
    protected int idleCycleTicks(boolean overclocked) {
        // The result depends only on the overclock flag, taken straight from the crusher tuning.
        return CrusherTuning.processingTicks(overclocked);
    }
}
