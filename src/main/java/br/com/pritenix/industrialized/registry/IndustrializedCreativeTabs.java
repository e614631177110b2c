/*
 * Registers one creative-mode tab, titled by a translation key and shown with a crusher icon,
 * which lists the mod's technology items, tools, production materials and purifier items.
 */
package br.com.pritenix.industrialized.registry;

import br.com.pritenix.industrialized.item.lasercannon.LaserCannonContent;
import br.com.pritenix.industrialized.item.manadrill.ManaDrillContent;
import br.com.pritenix.industrialized.machine.purifier.PurifierContent;
import br.com.pritenix.industrialized.machine.registry.TechnologyItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class IndustrializedCreativeTabs {

    /**
     * Entries are only queued here; the tab reaches the game registry once this register is
     * attached to the mod event bus.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(
            Registries.CREATIVE_MODE_TAB,
            "arcane_realms_industrialized"
    );

    /**
     * The holder resolves only after registration; the tab's id is the namespace above plus
     * "technology".
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> INDUSTRIALIZED = CREATIVE_TABS.register(
            "technology",
            () -> CreativeModeTab.builder()
                    .icon(() -> new ItemStack(TechnologyItems.CRUSHER.get()))
                    .title(Component.translatable("itemGroup.arcane_realms_industrialized.technology"))
                    .displayItems((parameters, output) -> {
                        // The order of these accept calls is the order items appear in the tab.
                        TechnologyItems.creativeItems().forEach(output::accept);
                        output.accept(ManaDrillContent.MANA_DRILL);
                        output.accept(LaserCannonContent.LASER_CANNON);
                        TechnologyItems.creativeProductionMaterials().forEach(output::accept);
                        // Purifier entries are built from the item registry lookup in the display
                        // parameters; lookupOrThrow throws if that registry is absent.
                        PurifierContent.creativeItems(
                                parameters.holders().lookupOrThrow(Registries.ITEM)
                        ).forEach(output::accept);
                    })
                    .build()
    );

    /**
     * Private constructor: the class only holds static registrations.
     */
    private IndustrializedCreativeTabs() {
    }
}
