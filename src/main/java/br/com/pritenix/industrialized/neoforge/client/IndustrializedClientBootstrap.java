/*
 * Wires the client side of the mod into the mod event bus. register builds the client recipe cache
 * immediately and then subscribes four listeners. Later, when NeoForge fires the matching
 * lifecycle events, those listeners register guide-book content and skill icons, menu screens,
 * entity and block-entity renderers, and a special item model renderer. register must run during
 * mod construction, before those events fire; otherwise nothing gets registered.
 */
package br.com.pritenix.industrialized.neoforge.client;

import br.com.pritenix.industrialized.guide.IndustrializedGuideBookContent;
import br.com.pritenix.industrialized.neoforge.PriteNixIndustrializedNeoForge;
import br.com.pritenix.industrialized.neoforge.client.recipe.IndustrializedClientRecipeCache;
import br.com.pritenix.industrialized.neoforge.client.render.IndustrializedSpecialItemRenderer;
import br.com.pritenix.industrialized.neoforge.client.render.ManaDrillRotorProjectileRenderer;
import br.com.pritenix.industrialized.neoforge.client.render.block.ArcaneCoordinatorBlockEntityRenderer;
import br.com.pritenix.industrialized.neoforge.client.render.block.ArcaneFurnaceBlockEntityRenderer;
import br.com.pritenix.industrialized.neoforge.client.render.block.CrusherBlockEntityRenderer;
import br.com.pritenix.industrialized.neoforge.client.render.block.EnergizerBlockEntityRenderer;
import br.com.pritenix.industrialized.neoforge.client.render.block.EnergyBatteryBlockEntityRenderer;
import br.com.pritenix.industrialized.neoforge.client.render.block.UniversalArcaneConnectorBlockEntityRenderer;
import br.com.pritenix.industrialized.neoforge.client.screen.ArcaneCoordinatorScreen;
import br.com.pritenix.industrialized.neoforge.client.screen.ArcaneFurnaceScreen;
import br.com.pritenix.industrialized.neoforge.client.screen.CrusherScreen;
import br.com.pritenix.industrialized.neoforge.client.screen.EnergizerScreen;
import br.com.pritenix.industrialized.neoforge.client.screen.EnergyBatteryScreen;
import br.com.pritenix.industrialized.neoforge.registry.IndustrializedBlockEntities;
import br.com.pritenix.industrialized.neoforge.registry.IndustrializedEntities;
import br.com.pritenix.industrialized.neoforge.registry.IndustrializedMenuTypes;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;

/**
 * A static-only holder. The private constructor prevents instantiation.
 */
public final class IndustrializedClientBootstrap {
	private IndustrializedClientBootstrap() {
	}

	/**
	 * Only the recipe cache is set up synchronously here. Everything else waits for its event on
	 * the bus passed in.
	 */
	public static void register(IEventBus modEventBus) {
		IndustrializedClientRecipeCache.register();
		modEventBus.addListener(IndustrializedClientBootstrap::onClientSetup);
		modEventBus.addListener(IndustrializedClientBootstrap::registerScreens);
		modEventBus.addListener(IndustrializedClientBootstrap::registerRenderers);
		modEventBus.addListener(IndustrializedClientBootstrap::registerSpecialModelRenderers);
	}

	/**
	 * FMLClientSetupEvent handlers can run in parallel with other mods. enqueueWork defers both
	 * registrations to the main thread, where the guide book and the icon and stat registries are
	 * filled without concurrent access.
	 */
	private static void onClientSetup(FMLClientSetupEvent event) {
		event.enqueueWork(IndustrializedGuideBookContent::register);
		event.enqueueWork(ManaDrillSkillIcons::register);
	}

	/**
	 * Each menu type gets the constructor of its screen class. Opening a menu type that is missing
	 * here leaves the client with no screen to show. The universal connector has no menu entry.
	 */
	private static void registerScreens(RegisterMenuScreensEvent event) {
		event.register(IndustrializedMenuTypes.CRUSHER.get(), (menu, inventory, title) -> new CrusherScreen(menu, inventory, title));
		event.register(IndustrializedMenuTypes.ARCANE_FURNACE.get(), (menu, inventory, title) -> new ArcaneFurnaceScreen(menu, inventory, title));
		event.register(IndustrializedMenuTypes.ENERGY_BATTERY.get(), (menu, inventory, title) -> new EnergyBatteryScreen(menu, inventory, title));
		event.register(IndustrializedMenuTypes.ENERGIZER.get(), (menu, inventory, title) -> new EnergizerScreen(menu, inventory, title));
		event.register(IndustrializedMenuTypes.ARCANE_COORDINATOR.get(), (menu, inventory, title) -> new ArcaneCoordinatorScreen(menu, inventory, title));
	}

	/**
	 * The mana drill rotor is the one entity renderer. The other six are block-entity renderers,
	 * including one for the universal arcane connector, which has no screen.
	 */
	private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
		event.registerEntityRenderer(IndustrializedEntities.MANA_DRILL_ROTOR.get(), ManaDrillRotorProjectileRenderer::new);
		event.registerBlockEntityRenderer(IndustrializedBlockEntities.CRUSHER.get(), CrusherBlockEntityRenderer::new);
		event.registerBlockEntityRenderer(IndustrializedBlockEntities.ARCANE_FURNACE.get(), ArcaneFurnaceBlockEntityRenderer::new);
		event.registerBlockEntityRenderer(IndustrializedBlockEntities.ENERGY_BATTERY.get(), EnergyBatteryBlockEntityRenderer::new);
		event.registerBlockEntityRenderer(IndustrializedBlockEntities.ENERGIZER.get(), EnergizerBlockEntityRenderer::new);
		event.registerBlockEntityRenderer(IndustrializedBlockEntities.ARCANE_COORDINATOR.get(), ArcaneCoordinatorBlockEntityRenderer::new);
		event.registerBlockEntityRenderer(IndustrializedBlockEntities.UNIVERSAL_ARCANE_CONNECTOR.get(), UniversalArcaneConnectorBlockEntityRenderer::new);
	}

	/**
	 * Registers the unbaked renderer's codec under the mod's "dynamic_item" id. Item model
	 * definitions that name that special model type are decoded through this codec.
	 */
	private static void registerSpecialModelRenderers(RegisterSpecialModelRendererEvent event) {
		event.register(PriteNixIndustrializedNeoForge.id("dynamic_item"), IndustrializedSpecialItemRenderer.Unbaked.MAP_CODEC);
	}
}
