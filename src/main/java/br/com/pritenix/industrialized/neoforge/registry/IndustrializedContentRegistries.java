/*
 * Attaches each content register of the mod to the mod event bus, so that its entries are created
 * when the registry events fire. It must be called during mod setup, before those events. A
 * register left out of this list never has its entries created, and any get() on them would fail.
 */
package br.com.pritenix.industrialized.neoforge.registry;

import net.neoforged.bus.api.IEventBus;

public final class IndustrializedContentRegistries {
    private IndustrializedContentRegistries() {
    }

    public static void register(IEventBus modEventBus) {
        IndustrializedDataComponents.DATA_COMPONENTS.register(modEventBus);
        IndustrializedBlocks.BLOCKS.register(modEventBus);
        IndustrializedBlockEntities.BLOCK_ENTITY_TYPES.register(modEventBus);
        IndustrializedMachineCapabilities.register(modEventBus);
        IndustrializedEntities.ENTITY_TYPES.register(modEventBus);
        IndustrializedRecipes.register(modEventBus);
        IndustrializedMenuTypes.MENU_TYPES.register(modEventBus);
        IndustrializedItems.ITEMS.register(modEventBus);
        IndustrializedCreativeTabs.CREATIVE_TABS.register(modEventBus);
    }
}
