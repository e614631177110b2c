/*
 * Registers a single creative tab that uses the crusher item as its icon and lists every entry of
 * IndustrializedItems.creativeItems() in that list's order.
 */
package br.com.pritenix.industrialized.fabric.registry;

import br.com.pritenix.industrialized.fabric.PriteNixIndustrializedFabric;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public final class IndustrializedCreativeTabs {
    public static final CreativeModeTab INDUSTRIALIZED = Registry.register(
            BuiltInRegistries.CREATIVE_MODE_TAB,
            PriteNixIndustrializedFabric.id("industrialized"),
            FabricCreativeModeTab.builder()
                    .icon(() -> new ItemStack(IndustrializedItems.CRUSHER))
                    .title(Component.translatable("itemGroup.arcane_realms_industrialized"))
                    .displayItems((parameters, output) -> IndustrializedItems.creativeItems().forEach(output::accept))
                    .build());

    private IndustrializedCreativeTabs() {
    }

    public static void initialize() {
    }
}
