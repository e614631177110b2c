/*
 * Registers one block-entity type per machine block, tying each to its block from
 * IndustrializedBlocks under the mod's id namespace. The static fields do their registration when
 * the class first initializes, so calling initialize() triggers that and then registers sided
 * storage lookups against the types already created. Each builder reads a block constant, so the
 * blocks' class is initialized before any type here is built. The crusher and arcane furnace
 * expose both energy and item storage, the battery exposes energy only, and the coordinator and
 * connector get no lookup in this class.
 */
package br.com.pritenix.industrialized.fabric.registry;

import br.com.pritenix.industrialized.fabric.PriteNixIndustrializedFabric;
import br.com.pritenix.industrialized.fabric.block.entity.ArcaneCoordinatorBlockEntity;
import br.com.pritenix.industrialized.fabric.block.entity.ArcaneFurnaceBlockEntity;
import br.com.pritenix.industrialized.fabric.block.entity.CrusherBlockEntity;
import br.com.pritenix.industrialized.fabric.block.entity.EnergyBatteryBlockEntity;
import br.com.pritenix.industrialized.fabric.block.entity.UniversalArcaneConnectorBlockEntity;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

import team.reborn.energy.api.EnergyStorage;

public final class IndustrializedBlockEntities {
    /**
     * Each type is valid only for the block in its array; placing that block creates the entity
     * through the constructor reference.
     */
    public static final BlockEntityType<CrusherBlockEntity> CRUSHER = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE,
            PriteNixIndustrializedFabric.id("crusher"),
            FabricBlockEntityTypeBuilder.create(CrusherBlockEntity::new, new Block[]{IndustrializedBlocks.CRUSHER})
                    .build());
    public static final BlockEntityType<ArcaneFurnaceBlockEntity> ARCANE_FURNACE = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE,
            PriteNixIndustrializedFabric.id("arcane_furnace"),
            FabricBlockEntityTypeBuilder.create(ArcaneFurnaceBlockEntity::new, new Block[]{IndustrializedBlocks.ARCANE_FURNACE})
                    .build());
    public static final BlockEntityType<EnergyBatteryBlockEntity> ENERGY_BATTERY = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE,
            PriteNixIndustrializedFabric.id("energy_battery"),
            FabricBlockEntityTypeBuilder.create(EnergyBatteryBlockEntity::new, new Block[]{IndustrializedBlocks.ENERGY_BATTERY})
                    .build());
    public static final BlockEntityType<ArcaneCoordinatorBlockEntity> ARCANE_COORDINATOR = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE,
            PriteNixIndustrializedFabric.id("arcane_coordinator"),
            FabricBlockEntityTypeBuilder.create(ArcaneCoordinatorBlockEntity::new, new Block[]{IndustrializedBlocks.ARCANE_COORDINATOR})
                    .build());
    public static final BlockEntityType<UniversalArcaneConnectorBlockEntity> UNIVERSAL_ARCANE_CONNECTOR = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE,
            PriteNixIndustrializedFabric.id("universal_arcane_connector"),
            FabricBlockEntityTypeBuilder.create(
                            UniversalArcaneConnectorBlockEntity::new,
                            new Block[]{IndustrializedBlocks.UNIVERSAL_ARCANE_CONNECTOR})
                    .build());

    private IndustrializedBlockEntities() {
    }

    /**
     * Lets other code query, per side, the storage object returned by each entity's energyFor or
     * itemsFor method; referencing the type constants here guarantees they are registered before
     * the lookups are.
     */
    public static void initialize() {
        EnergyStorage.SIDED.registerForBlockEntity(CrusherBlockEntity::energyFor, CRUSHER);
        ItemStorage.SIDED.registerForBlockEntity(CrusherBlockEntity::itemsFor, CRUSHER);
        EnergyStorage.SIDED.registerForBlockEntity(ArcaneFurnaceBlockEntity::energyFor, ARCANE_FURNACE);
        ItemStorage.SIDED.registerForBlockEntity(ArcaneFurnaceBlockEntity::itemsFor, ARCANE_FURNACE);
        // The battery gets no item lookup, so an item-transfer query against it through this API
        // finds no storage.
        EnergyStorage.SIDED.registerForBlockEntity(EnergyBatteryBlockEntity::energyFor, ENERGY_BATTERY);
    }
}
