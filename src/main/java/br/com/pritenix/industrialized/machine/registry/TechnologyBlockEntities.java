/*
 * Declares the block entity register for the "arcane_realms_industrialized" namespace and eleven
 * block entity types for the standalone machines, each bound to exactly one block from
 * TechnologyBlocks. ProductionRegistries adds its per-station types to the same BLOCK_ENTITY_TYPES
 * register. Touching that field loads this class, so the eleven fixed entries are queued before
 * any station entry. Each type is built lazily by its supplier, which reads the block handle only
 * at registration time.
 */
package br.com.pritenix.industrialized.machine.registry;

import br.com.pritenix.industrialized.machine.block.entity.ArcaneContainerBlockEntity;
import br.com.pritenix.industrialized.machine.block.entity.ArcaneCoordinatorBlockEntity;
import br.com.pritenix.industrialized.machine.block.entity.ArcaneFurnaceBlockEntity;
import br.com.pritenix.industrialized.machine.block.entity.ArcaneRangeRelayBlockEntity;
import br.com.pritenix.industrialized.machine.block.entity.ArcaneStorageTerminalBlockEntity;
import br.com.pritenix.industrialized.machine.block.entity.CrusherBlockEntity;
import br.com.pritenix.industrialized.machine.block.entity.CrystalGrowthChamberBlockEntity;
import br.com.pritenix.industrialized.machine.block.entity.EnergizerBlockEntity;
import br.com.pritenix.industrialized.machine.block.entity.EnergyBatteryBlockEntity;
import br.com.pritenix.industrialized.machine.block.entity.LaserCrafterBlockEntity;
import br.com.pritenix.industrialized.machine.block.entity.UniversalArcaneConnectorBlockEntity;

import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TechnologyBlockEntities {
    /**
     * Attached to the mod event bus by TechnologyContentRegistries; entries must all be added
     * before that call.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "arcane_realms_industrialized");
    /**
     * The constructor reference supplies the (position, state) factory, and the single-block set
     * means the type treats only this block as a valid host.
     */
    public static final Supplier<BlockEntityType<CrusherBlockEntity>> CRUSHER = BLOCK_ENTITY_TYPES.register("crusher", () ->
            new BlockEntityType<>(CrusherBlockEntity::new, Set.of(TechnologyBlocks.CRUSHER.get())));
    public static final Supplier<BlockEntityType<ArcaneFurnaceBlockEntity>> ARCANE_FURNACE = BLOCK_ENTITY_TYPES.register("arcane_furnace", () ->
            new BlockEntityType<>(ArcaneFurnaceBlockEntity::new, Set.of(TechnologyBlocks.ARCANE_FURNACE.get())));
    /**
     * Register names repeat the block names used in TechnologyBlocks, so each entity type shares
     * its block's id.
     */
    public static final Supplier<BlockEntityType<EnergyBatteryBlockEntity>> ENERGY_BATTERY = BLOCK_ENTITY_TYPES.register("energy_battery", () ->
            new BlockEntityType<>(EnergyBatteryBlockEntity::new, Set.of(TechnologyBlocks.ENERGY_BATTERY.get())));
    public static final Supplier<BlockEntityType<EnergizerBlockEntity>> ENERGIZER = BLOCK_ENTITY_TYPES.register("energizer", () ->
            new BlockEntityType<>(EnergizerBlockEntity::new, Set.of(TechnologyBlocks.ENERGIZER.get())));
    /**
     * The block is fetched with get() inside the lambda; reading it while this class initializes
     * would hit an unbound handle.
     */
    public static final Supplier<BlockEntityType<CrystalGrowthChamberBlockEntity>> CRYSTAL_GROWTH_CHAMBER = BLOCK_ENTITY_TYPES.register(
            "crystal_growth_chamber", () -> new BlockEntityType<>(CrystalGrowthChamberBlockEntity::new,
                    Set.of(TechnologyBlocks.CRYSTAL_GROWTH_CHAMBER.get())));
    public static final Supplier<BlockEntityType<ArcaneCoordinatorBlockEntity>> ARCANE_COORDINATOR = BLOCK_ENTITY_TYPES.register(
            "arcane_coordinator", () -> new BlockEntityType<>(ArcaneCoordinatorBlockEntity::new,
                    Set.of(TechnologyBlocks.ARCANE_COORDINATOR.get())));
    public static final Supplier<BlockEntityType<ArcaneContainerBlockEntity>> ARCANE_CONTAINER = BLOCK_ENTITY_TYPES.register(
            "arcane_container", () -> new BlockEntityType<>(ArcaneContainerBlockEntity::new,
                    Set.of(TechnologyBlocks.ARCANE_CONTAINER.get())));
    public static final Supplier<BlockEntityType<ArcaneStorageTerminalBlockEntity>> ARCANE_STORAGE_TERMINAL = BLOCK_ENTITY_TYPES.register(
            "arcane_storage_terminal", () -> new BlockEntityType<>(ArcaneStorageTerminalBlockEntity::new,
                    Set.of(TechnologyBlocks.ARCANE_STORAGE_TERMINAL.get())));
    /**
     * Same pattern as the others, although its block has no light-level state in TechnologyBlocks.
     */
    public static final Supplier<BlockEntityType<UniversalArcaneConnectorBlockEntity>> UNIVERSAL_ARCANE_CONNECTOR = BLOCK_ENTITY_TYPES.register(
            "universal_arcane_connector", () -> new BlockEntityType<>(UniversalArcaneConnectorBlockEntity::new,
                    Set.of(TechnologyBlocks.UNIVERSAL_ARCANE_CONNECTOR.get())));
    public static final Supplier<BlockEntityType<LaserCrafterBlockEntity>> LASER_CRAFTER = BLOCK_ENTITY_TYPES.register(
            "laser_crafter", () -> new BlockEntityType<>(LaserCrafterBlockEntity::new,
                    Set.of(TechnologyBlocks.LASER_CRAFTER.get())));
    public static final Supplier<BlockEntityType<ArcaneRangeRelayBlockEntity>> ARCANE_RANGE_RELAY = BLOCK_ENTITY_TYPES.register(
            "arcane_range_relay", () -> new BlockEntityType<>(ArcaneRangeRelayBlockEntity::new,
                    Set.of(TechnologyBlocks.ARCANE_RANGE_RELAY.get())));

    /**
     * Holds only static handles and is never instantiated.
     */
    private TechnologyBlockEntities() {}
}
