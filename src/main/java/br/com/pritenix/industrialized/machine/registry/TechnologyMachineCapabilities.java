/*
 * Adds a mod-bus listener that, when capabilities are registered, links energy, item and fluid
 * lookups to the machine block entities. Each provider delegates to a per-side accessor on the
 * block entity, so each machine decides what it exposes on each face. Every production block
 * entity type gets energy and items, and only the magmatic purifier also gets fluids, both on its
 * own block entity and on its upper half. Then the technology block entities are registered one
 * type at a time, each with only the capabilities that type offers.
 */
package br.com.pritenix.industrialized.machine.registry;

import br.com.pritenix.industrialized.machine.ProductionStation;
import br.com.pritenix.industrialized.machine.block.ProductionBlock;
import br.com.pritenix.industrialized.machine.block.entity.ProductionBlockEntity;

import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/**
 * Registra acesso a energia, itens e fluidos das máquinas de tecnologia.
 */
public final class TechnologyMachineCapabilities {
    private TechnologyMachineCapabilities() {
    }

    /**
     * This must be called with the mod event bus before RegisterCapabilitiesEvent fires, or none
     * of the providers below will exist.
     */
    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(TechnologyMachineCapabilities::registerCapabilities);
    }

    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Covers every type in ProductionRegistries.ENTITIES with energy and items. Fluid is not
        // given here, so stations other than the purifier never expose fluids.
        for (var type : ProductionRegistries.ENTITIES.values()) {
            event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                type.get(),
                (blockEntity, side) -> blockEntity.energyFor(side));
            event.registerBlockEntity(
                Capabilities.Item.BLOCK,
                type.get(),
                (blockEntity, side) -> blockEntity.itemsFor(side));
        }

        // The purifier is the only station given fluid access. If ENTITIES or BLOCKS had no entry
        // for it, get(purifier) would return null and the following .get() would throw.
        var purifier = ProductionStation.MAGMATIC_PURIFIER;
        event.registerBlockEntity(
            Capabilities.Fluid.BLOCK,
            ProductionRegistries.ENTITIES.get(purifier).get(),
            (blockEntity, side) -> blockEntity.fluidsFor(side));
        // The upper half of the purifier forwards fluid access to the block entity below it.
        event.registerBlock(
            Capabilities.Fluid.BLOCK,
            (level, pos, state, blockEntity, side) -> {
                // Applies only to the upper half of the purifier, and only when the block entity
                // below is a ProductionBlockEntity. For the lower half, or any other case, the
                // provider returns null.
                if (state.getValue(ProductionBlock.HALF) == DoubleBlockHalf.UPPER
                    && level.getBlockEntity(pos.below()) instanceof ProductionBlockEntity machine) {
                    return machine.fluidsFor(side);
                }
                return null;
            },
            ProductionRegistries.BLOCKS.get(purifier).get());

        // The terminal ignores side and hands back importedItems on every face, including a null
        // side.
        event.registerBlockEntity(
            Capabilities.Item.BLOCK,
            TechnologyBlockEntities.ARCANE_STORAGE_TERMINAL.get(),
            (blockEntity, side) -> blockEntity.importedItems());

        event.registerBlockEntity(
            Capabilities.Energy.BLOCK,
            TechnologyBlockEntities.CRUSHER.get(),
            (blockEntity, side) -> blockEntity.energyFor(side));
        event.registerBlockEntity(
            Capabilities.Item.BLOCK,
            TechnologyBlockEntities.CRUSHER.get(),
            (blockEntity, side) -> blockEntity.itemsFor(side));

        event.registerBlockEntity(
            Capabilities.Energy.BLOCK,
            TechnologyBlockEntities.ARCANE_FURNACE.get(),
            (blockEntity, side) -> blockEntity.energyFor(side));
        event.registerBlockEntity(
            Capabilities.Item.BLOCK,
            TechnologyBlockEntities.ARCANE_FURNACE.get(),
            (blockEntity, side) -> blockEntity.itemsFor(side));

        // The battery registers energy only, so item lookups on it find nothing from this class.
        event.registerBlockEntity(
            Capabilities.Energy.BLOCK,
            TechnologyBlockEntities.ENERGY_BATTERY.get(),
            (blockEntity, side) -> blockEntity.energyFor(side));

        event.registerBlockEntity(
            Capabilities.Energy.BLOCK,
            TechnologyBlockEntities.ENERGIZER.get(),
            (blockEntity, side) -> blockEntity.energyFor(side));
        event.registerBlockEntity(
            Capabilities.Item.BLOCK,
            TechnologyBlockEntities.ENERGIZER.get(),
            (blockEntity, side) -> blockEntity.itemsFor(side));

        event.registerBlockEntity(
            Capabilities.Energy.BLOCK,
            TechnologyBlockEntities.CRYSTAL_GROWTH_CHAMBER.get(),
            (blockEntity, side) -> blockEntity.energyFor(side));
        event.registerBlockEntity(
            Capabilities.Item.BLOCK,
            TechnologyBlockEntities.CRYSTAL_GROWTH_CHAMBER.get(),
            (blockEntity, side) -> blockEntity.itemsFor(side));

        // The container exposes items only and has no energy capability.
        event.registerBlockEntity(
            Capabilities.Item.BLOCK,
            TechnologyBlockEntities.ARCANE_CONTAINER.get(),
            (blockEntity, side) -> blockEntity.itemsFor(side));
    }
}
