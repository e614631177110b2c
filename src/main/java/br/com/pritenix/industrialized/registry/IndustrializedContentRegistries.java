/*
 * Single entry point that attaches every deferred register of the mod to the mod event bus. This
 * covers the registers declared in this package and those owned by the item and machine content
 * classes.
 */
package br.com.pritenix.industrialized.registry;

import br.com.pritenix.industrialized.item.lasercannon.LaserCannonContent;
import br.com.pritenix.industrialized.item.manadrill.ManaDrillContent;
import br.com.pritenix.industrialized.machine.purifier.PurifierContent;
import br.com.pritenix.industrialized.machine.registry.TechnologyContentRegistries;

import net.neoforged.bus.api.IEventBus;

public final class IndustrializedContentRegistries {
    private IndustrializedContentRegistries() {
    }

    /**
     * A deferred register can be attached to only one bus, so this should run a single time with
     * the mod's own event bus.
     */
    public static void register(IEventBus modEventBus) {
        IndustrializedDataComponents.DATA_COMPONENTS.register(modEventBus);
        IndustrializedAttachments.ATTACHMENT_TYPES.register(modEventBus);
        ManaDrillContent.register(modEventBus);
        LaserCannonContent.register(modEventBus);
        PurifierContent.register(modEventBus);
        TechnologyContentRegistries.register(modEventBus);
        IndustrializedCreativeTabs.CREATIVE_TABS.register(modEventBus);
    }
}
