/*
 * Attaches every deferred register and content group of the technology side to the given mod event
 * bus in one call.
 */
package br.com.pritenix.industrialized.machine.registry;

import br.com.pritenix.industrialized.automaton.AutomatonContent;
import br.com.pritenix.industrialized.recipe.MachineRecipeSync;
import br.com.pritenix.industrialized.recipe.MachineRecipes;

import net.neoforged.bus.api.IEventBus;

public final class TechnologyContentRegistries {
    private TechnologyContentRegistries() {}

    public static void register(IEventBus modEventBus) {
        // Runs first so the static block of ProductionRegistries adds its station entries to the
        // block, block entity, menu and item registers before those registers are attached below.
        ProductionRegistries.initialize();
        AutomatonContent.register(modEventBus);
        TechnologyBlocks.BLOCKS.register(modEventBus);
        TechnologyBlockEntities.BLOCK_ENTITY_TYPES.register(modEventBus);
        TechnologyMachineCapabilities.register(modEventBus);
        MachineRecipes.register(modEventBus);
        TechnologyMenuTypes.MENU_TYPES.register(modEventBus);
        TechnologyItems.ITEMS.register(modEventBus);
        MachineRecipeSync.register();
    }
}
