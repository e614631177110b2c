/*
 * Client-only setup run at client initialization: it binds each menu type to its screen
 * constructor and each block entity type to its renderer factory. It maps an id to the codec of a
 * special item model renderer, then installs the machine highlight manager and logs. These calls
 * only record factories; the game builds screens when a menu opens and renderers when they are
 * needed. The menu and block entity types are read from static registry fields, so they must
 * already hold values, and Fabric runs common initializers before client ones.
 */
package br.com.pritenix.industrialized.fabric;

import br.com.pritenix.industrialized.fabric.client.MachineHighlightManager;
import br.com.pritenix.industrialized.fabric.client.render.IndustrializedSpecialItemRenderer;
import br.com.pritenix.industrialized.fabric.client.render.block.ArcaneCoordinatorBlockEntityRenderer;
import br.com.pritenix.industrialized.fabric.client.render.block.ArcaneFurnaceBlockEntityRenderer;
import br.com.pritenix.industrialized.fabric.client.render.block.CrusherBlockEntityRenderer;
import br.com.pritenix.industrialized.fabric.client.render.block.EnergyBatteryBlockEntityRenderer;
import br.com.pritenix.industrialized.fabric.client.render.block.UniversalArcaneConnectorBlockEntityRenderer;
import br.com.pritenix.industrialized.fabric.client.screen.ArcaneCoordinatorScreen;
import br.com.pritenix.industrialized.fabric.client.screen.ArcaneFurnaceScreen;
import br.com.pritenix.industrialized.fabric.client.screen.CrusherScreen;
import br.com.pritenix.industrialized.fabric.client.screen.EnergyBatteryScreen;
import br.com.pritenix.industrialized.fabric.registry.IndustrializedBlockEntities;
import br.com.pritenix.industrialized.fabric.registry.IndustrializedMenuTypes;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.special.SpecialModelRenderers;

public final class PriteNixIndustrializedFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Each screen constructor must accept the menu class of its menu type; the game calls it
        // with the menu, the player inventory and the title whenever the server opens that menu.
        MenuScreens.register(IndustrializedMenuTypes.CRUSHER, CrusherScreen::new);
        MenuScreens.register(IndustrializedMenuTypes.ARCANE_FURNACE, ArcaneFurnaceScreen::new);
        MenuScreens.register(IndustrializedMenuTypes.ENERGY_BATTERY, EnergyBatteryScreen::new);
        MenuScreens.register(IndustrializedMenuTypes.ARCANE_COORDINATOR, ArcaneCoordinatorScreen::new);
        // A block entity type left out of these calls gets no custom renderer, so only the block
        // model would be drawn for it.
        BlockEntityRenderers.register(IndustrializedBlockEntities.CRUSHER, CrusherBlockEntityRenderer::new);
        BlockEntityRenderers.register(IndustrializedBlockEntities.ARCANE_FURNACE, ArcaneFurnaceBlockEntityRenderer::new);
        BlockEntityRenderers.register(IndustrializedBlockEntities.ENERGY_BATTERY, EnergyBatteryBlockEntityRenderer::new);
        BlockEntityRenderers.register(IndustrializedBlockEntities.ARCANE_COORDINATOR, ArcaneCoordinatorBlockEntityRenderer::new);
        // The connector gets a renderer but no screen here, unlike the four machines above.
        BlockEntityRenderers.register(IndustrializedBlockEntities.UNIVERSAL_ARCANE_CONNECTOR,
                UniversalArcaneConnectorBlockEntityRenderer::new);
        // Registering the codec under this id lets item model JSON name a special model of type
        // dynamic_item. The game then decodes that JSON through this codec into the unbaked
        // renderer, which it bakes later.
        SpecialModelRenderers.ID_MAPPER.put(
                PriteNixIndustrializedFabric.id("dynamic_item"),
                IndustrializedSpecialItemRenderer.Unbaked.MAP_CODEC
        );
        MachineHighlightManager.register();
        PriteNixIndustrializedFabric.LOGGER.info("Arcane Realms: Industrialized Fabric client initialized.");
    }
}
