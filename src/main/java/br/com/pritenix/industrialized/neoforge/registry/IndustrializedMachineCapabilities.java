/*
 * Exposes the mod's machines to NeoForge's capability system so that neighbouring blocks can find
 * their energy and item handlers. register hooks registerCapabilities onto the mod event bus. When
 * RegisterCapabilitiesEvent fires, each block entity type gets a provider that passes the queried
 * side to the machine's own energyFor or itemsFor method. The crusher, arcane furnace and
 * energizer expose both energy and items, while the energy battery exposes energy only.
 */
package br.com.pritenix.industrialized.neoforge.registry;

import br.com.pritenix.industrialized.neoforge.block.entity.ArcaneFurnaceBlockEntity;
import br.com.pritenix.industrialized.neoforge.block.entity.CrusherBlockEntity;
import br.com.pritenix.industrialized.neoforge.block.entity.EnergizerBlockEntity;
import br.com.pritenix.industrialized.neoforge.block.entity.EnergyBatteryBlockEntity;

import net.minecraft.core.Direction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;

public final class IndustrializedMachineCapabilities {
    private IndustrializedMachineCapabilities() {
    }

    /**
     * Must be given the mod event bus, because RegisterCapabilitiesEvent is a mod-bus event; if it
     * is not called, no machine answers capability queries.
     */
    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(IndustrializedMachineCapabilities::registerCapabilities);
    }

    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Each cast holds because the provider is bound to one block entity type, so lookups only
        // hand it instances of that type. The side is passed through unchanged, so the machine
        // itself decides per face what to return.
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                IndustrializedBlockEntities.CRUSHER.get(),
                (blockEntity, side) -> ((CrusherBlockEntity)blockEntity).energyFor(side)
        );
        event.registerBlockEntity(
                Capabilities.Item.BLOCK,
                IndustrializedBlockEntities.CRUSHER.get(),
                (blockEntity, side) -> ((CrusherBlockEntity)blockEntity).itemsFor(side)
        );
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                IndustrializedBlockEntities.ARCANE_FURNACE.get(),
                (blockEntity, side) -> ((ArcaneFurnaceBlockEntity)blockEntity).energyFor(side)
        );
        event.registerBlockEntity(
                Capabilities.Item.BLOCK,
                IndustrializedBlockEntities.ARCANE_FURNACE.get(),
                (blockEntity, side) -> ((ArcaneFurnaceBlockEntity)blockEntity).itemsFor(side)
        );
        // The battery registers no item capability, so item lookups on it find nothing.
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                IndustrializedBlockEntities.ENERGY_BATTERY.get(),
                (blockEntity, side) -> ((EnergyBatteryBlockEntity)blockEntity).energyFor(side)
        );
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                IndustrializedBlockEntities.ENERGIZER.get(),
                (blockEntity, side) -> ((EnergizerBlockEntity)blockEntity).energyFor(side)
        );
        event.registerBlockEntity(
                Capabilities.Item.BLOCK,
                IndustrializedBlockEntities.ENERGIZER.get(),
                (blockEntity, side) -> ((EnergizerBlockEntity)blockEntity).itemsFor(side)
        );
    }
}
