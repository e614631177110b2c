/*
 * Wires the client side of the machine content into the mod event bus. register runs three static
 * setup calls at once and then queues listeners. When the bus posts the matching events, those
 * listeners attach a screen to each machine menu type and a renderer to each automaton entity type
 * and machine block entity type. They also register one special item model renderer and one item
 * tint source. Menu, entity and block entity types are read only inside the listeners, so register
 * itself resolves none of them, but it has to run with the mod event bus before those events are
 * posted.
 */
package br.com.pritenix.industrialized.client.machine;

import br.com.pritenix.industrialized.IndustrializedContentIds;
import br.com.pritenix.industrialized.automaton.AutomatonContent;
import br.com.pritenix.industrialized.client.machine.render.TechnologySpecialItemRenderer;
import br.com.pritenix.industrialized.client.machine.render.WorkerAutomatonRenderer;
import br.com.pritenix.industrialized.client.machine.render.block.ArcaneContainerBlockEntityRenderer;
import br.com.pritenix.industrialized.client.machine.render.block.ArcaneCoordinatorBlockEntityRenderer;
import br.com.pritenix.industrialized.client.machine.render.block.ArcaneFurnaceBlockEntityRenderer;
import br.com.pritenix.industrialized.client.machine.render.block.ArcaneStorageTerminalOutlineRenderer;
import br.com.pritenix.industrialized.client.machine.render.block.CrusherBlockEntityRenderer;
import br.com.pritenix.industrialized.client.machine.render.block.EnergizerBlockEntityRenderer;
import br.com.pritenix.industrialized.client.machine.render.block.LaserCrafterBlockEntityRenderer;
import br.com.pritenix.industrialized.client.machine.render.block.MagmaticPurifierRenderer;
import br.com.pritenix.industrialized.client.machine.render.block.ProductionPressRenderer;
import br.com.pritenix.industrialized.client.machine.render.block.UniversalArcaneConnectorBlockEntityRenderer;
import br.com.pritenix.industrialized.client.machine.screen.ArcaneContainerScreen;
import br.com.pritenix.industrialized.client.machine.screen.ArcaneCoordinatorScreen;
import br.com.pritenix.industrialized.client.machine.screen.ArcaneFurnaceScreen;
import br.com.pritenix.industrialized.client.machine.screen.ArcaneStorageTerminalScreen;
import br.com.pritenix.industrialized.client.machine.screen.AutomatonBaseScreen;
import br.com.pritenix.industrialized.client.machine.screen.CrusherScreen;
import br.com.pritenix.industrialized.client.machine.screen.CrystalGrowthChamberScreen;
import br.com.pritenix.industrialized.client.machine.screen.EnergizerScreen;
import br.com.pritenix.industrialized.client.machine.screen.EnergyBatteryScreen;
import br.com.pritenix.industrialized.client.machine.screen.LaserCrafterScreen;
import br.com.pritenix.industrialized.client.machine.screen.ProductionScreen;
import br.com.pritenix.industrialized.client.recipe.MachineClientRecipeCache;
import br.com.pritenix.industrialized.machine.ProductionStation;
import br.com.pritenix.industrialized.machine.menu.ProductionMenu;
import br.com.pritenix.industrialized.machine.registry.ProductionRegistries;
import br.com.pritenix.industrialized.machine.registry.TechnologyBlockEntities;
import br.com.pritenix.industrialized.machine.registry.TechnologyMenuTypes;

import java.util.function.Supplier;

import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;

public final class TechnologyClientBootstrap {
    private TechnologyClientBootstrap() {
    }

    public static void register(IEventBus modEventBus) {
        // These three calls run synchronously inside register, unlike the listeners below, which
        // run only when the bus posts their events.
        MachineClientRecipeCache.register();
        ArcaneStorageTerminalOutlineRenderer.register();
        MachineHighlightManager.register();

        // addListener takes the event type from the handler's parameter, so registerScreens
        // receives RegisterMenuScreensEvent and registerRenderers receives
        // EntityRenderersEvent.RegisterRenderers.
        modEventBus.addListener(TechnologyClientBootstrap::registerScreens);
        modEventBus.addListener(TechnologyClientBootstrap::registerRenderers);
        // Item model definitions select the machine item renderers by this id.
        modEventBus.addListener((RegisterSpecialModelRendererEvent event) -> event.register(IndustrializedContentIds.id("dynamic_item"), TechnologySpecialItemRenderer.Unbaked.MAP_CODEC));
        // Registers the PurifiedMetalTint codec as an item tint source under the purified_metal
        // id, so item model definitions can name that tint by id.
        modEventBus.addListener((RegisterColorHandlersEvent.ItemTintSources event) -> event.register(IndustrializedContentIds.id("purified_metal"), PurifiedMetalTint.MAP_CODEC));
    }

    /**
     * Maps each menu type to a factory that builds its screen from the menu, the player inventory
     * and the title; the suppliers are read here, so they are resolved only when the event fires.
     */
    private static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(AutomatonContent.MENU.get(), (menu, inventory, title) -> new AutomatonBaseScreen(menu, inventory, title));
        // Every menu in ProductionRegistries.MENUS shares the one ProductionScreen class, so a
        // station added to that registry gets a screen here with no further change, and an empty
        // registry registers none.
        for (Supplier<MenuType<ProductionMenu>> menu : ProductionRegistries.MENUS.values()) {
            event.register(menu.get(), (screenMenu, inventory, title) -> new ProductionScreen(screenMenu, inventory, title));
        }
        // Each remaining machine has its own screen class; a menu type left out of this list gets
        // no screen from this method.
        event.register(TechnologyMenuTypes.CRUSHER.get(), (menu, inventory, title) -> new CrusherScreen(menu, inventory, title));
        event.register(TechnologyMenuTypes.ARCANE_FURNACE.get(), (menu, inventory, title) -> new ArcaneFurnaceScreen(menu, inventory, title));
        event.register(TechnologyMenuTypes.ENERGY_BATTERY.get(), (menu, inventory, title) -> new EnergyBatteryScreen(menu, inventory, title));
        event.register(TechnologyMenuTypes.ENERGIZER.get(), (menu, inventory, title) -> new EnergizerScreen(menu, inventory, title));
        event.register(TechnologyMenuTypes.CRYSTAL_GROWTH_CHAMBER.get(), (menu, inventory, title) -> new CrystalGrowthChamberScreen(menu, inventory, title));
        event.register(TechnologyMenuTypes.ARCANE_COORDINATOR.get(), (menu, inventory, title) -> new ArcaneCoordinatorScreen(menu, inventory, title));
        event.register(TechnologyMenuTypes.ARCANE_CONTAINER.get(), (menu, inventory, title) -> new ArcaneContainerScreen(menu, inventory, title));
        event.register(TechnologyMenuTypes.ARCANE_STORAGE_TERMINAL.get(), (menu, inventory, title) -> new ArcaneStorageTerminalScreen(menu, inventory, title));
        event.register(TechnologyMenuTypes.LASER_CRAFTER.get(), (menu, inventory, title) -> new LaserCrafterScreen(menu, inventory, title));
    }

    /**
     * Binds entity and block entity types to renderer factories, which the game calls later with a
     * renderer context.
     */
    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The three automaton types share WorkerAutomatonRenderer and differ only in the variant
        // name passed to it.
        event.registerEntityRenderer(AutomatonContent.COLLECTOR.get(), context -> new WorkerAutomatonRenderer(context, "collector"));
        event.registerEntityRenderer(AutomatonContent.EXCAVATOR.get(), context -> new WorkerAutomatonRenderer(context, "excavator"));
        event.registerEntityRenderer(AutomatonContent.LASER.get(), context -> new WorkerAutomatonRenderer(context, "laser"));
        // Of the production stations, only the mechanical press and the magmatic purifier get
        // block entity renderers here, each looked up by its station key.
        event.registerBlockEntityRenderer(ProductionRegistries.ENTITIES.get(ProductionStation.MECHANICAL_PRESS).get(), ProductionPressRenderer::new);
        event.registerBlockEntityRenderer(ProductionRegistries.ENTITIES.get(ProductionStation.MAGMATIC_PURIFIER).get(), MagmaticPurifierRenderer::new);
        // The other machine block entities come directly from TechnologyBlockEntities, with one
        // renderer constructor reference each.
        event.registerBlockEntityRenderer(TechnologyBlockEntities.CRUSHER.get(), CrusherBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TechnologyBlockEntities.ARCANE_FURNACE.get(), ArcaneFurnaceBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TechnologyBlockEntities.ENERGIZER.get(), EnergizerBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TechnologyBlockEntities.ARCANE_COORDINATOR.get(), ArcaneCoordinatorBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TechnologyBlockEntities.ARCANE_CONTAINER.get(), ArcaneContainerBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TechnologyBlockEntities.LASER_CRAFTER.get(), LaserCrafterBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TechnologyBlockEntities.UNIVERSAL_ARCANE_CONNECTOR.get(), UniversalArcaneConnectorBlockEntityRenderer::new);
    }
}
