/*
 * Registers one creative mode tab whose icon is the crusher item and whose contents come from
 * IndustrializedItems.creativeItems().
 */
package br.com.pritenix.industrialized.neoforge.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class IndustrializedCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(
            Registries.CREATIVE_MODE_TAB,
            "arcane_realms_industrialized"
    );
    /**
     * The icon and contents are lambdas, so the crusher item and the item list are read when the
     * tab is built or refreshed, not at class load. Items appear in the order of that list, and
     * the title is a translation key that the client resolves from its language files.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> INDUSTRIALIZED =
            CREATIVE_TABS.register("industrialized", () -> CreativeModeTab.builder()
                    .icon(() -> new ItemStack(IndustrializedItems.CRUSHER.get()))
                    .title(Component.translatable("itemGroup.arcane_realms_industrialized"))
                    .displayItems((parameters, output) -> IndustrializedItems.creativeItems().forEach(output::accept))
                    .build());

    private IndustrializedCreativeTabs() {
    }
}
