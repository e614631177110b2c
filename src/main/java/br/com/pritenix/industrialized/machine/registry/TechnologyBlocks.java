/*
 * Declares the deferred block register for the "arcane_realms_industrialized" namespace and eleven
 * standalone machine blocks plus a plain casing block, all starting from the shared
 * machineProperties() set. Each machine then picks a sound and, for most, a light level read from
 * a boolean block state property, evaluated per state at runtime. ProductionRegistries adds its
 * per-station blocks to the same BLOCKS register, and because it touches BLOCKS first, every block
 * declared here is queued before the station blocks.
 */
package br.com.pritenix.industrialized.machine.registry;

import br.com.pritenix.industrialized.machine.block.ArcaneContainerBlock;
import br.com.pritenix.industrialized.machine.block.ArcaneCoordinatorBlock;
import br.com.pritenix.industrialized.machine.block.ArcaneFurnaceBlock;
import br.com.pritenix.industrialized.machine.block.ArcaneRangeRelayBlock;
import br.com.pritenix.industrialized.machine.block.ArcaneStorageTerminalBlock;
import br.com.pritenix.industrialized.machine.block.CrusherBlock;
import br.com.pritenix.industrialized.machine.block.CrystalGrowthChamberBlock;
import br.com.pritenix.industrialized.machine.block.EnergizerBlock;
import br.com.pritenix.industrialized.machine.block.EnergyBatteryBlock;
import br.com.pritenix.industrialized.machine.block.LaserCrafterBlock;
import br.com.pritenix.industrialized.machine.block.UniversalArcaneConnectorBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TechnologyBlocks {
    /**
     * Passed as the first argument of strength, the time taken to break the block.
     */
    private static final float MACHINE_DESTROY_TIME = 3.0F;
    /**
     * Passed as the second argument of strength, the resistance to explosions; both stay at 3.0
     * for every block here.
     */
    private static final float MACHINE_EXPLOSION_RESISTANCE = 3.0F;
    /**
     * The block-specific register whose registerBlock takes a factory receiving built properties
     * plus a supplier of those properties.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("arcane_realms_industrialized");
    /**
     * A plain Block with no state property, so it has no light function and no block entity type.
     */
    public static final DeferredBlock<Block> ADVANCED_MACHINE_CASING = BLOCKS.registerBlock(
            "advanced_machine_casing", Block::new, () -> machineProperties().sound(SoundType.DEEPSLATE_BRICKS));
    public static final DeferredBlock<CrusherBlock> CRUSHER = BLOCKS.registerBlock("crusher", CrusherBlock::new,
            () -> machineProperties().lightLevel(state -> state.getValue(CrusherBlock.ACTIVE) ? 8 : 0)
                    .sound(SoundType.DEEPSLATE_BRICKS));
    /**
     * Lit by LIT rather than ACTIVE, and at 13 it is the brightest value set in this file.
     */
    public static final DeferredBlock<ArcaneFurnaceBlock> ARCANE_FURNACE = BLOCKS.registerBlock("arcane_furnace",
            ArcaneFurnaceBlock::new,
            () -> machineProperties().lightLevel(state -> state.getValue(ArcaneFurnaceBlock.LIT) ? 13 : 0)
                    .sound(SoundType.AMETHYST));
    public static final DeferredBlock<EnergyBatteryBlock> ENERGY_BATTERY = BLOCKS.registerBlock("energy_battery", EnergyBatteryBlock::new,
            () -> machineProperties().lightLevel(state -> state.getValue(EnergyBatteryBlock.ACTIVE) ? 9 : 0).sound(SoundType.AMETHYST));
    public static final DeferredBlock<EnergizerBlock> ENERGIZER = BLOCKS.registerBlock("energizer", EnergizerBlock::new, () -> machineProperties()
            .lightLevel(state -> state.getValue(EnergizerBlock.ACTIVE) ? 12 : 0).sound(SoundType.AMETHYST));
    public static final DeferredBlock<CrystalGrowthChamberBlock> CRYSTAL_GROWTH_CHAMBER = BLOCKS.registerBlock("crystal_growth_chamber",
            CrystalGrowthChamberBlock::new, () -> machineProperties().lightLevel(state -> state.getValue(CrystalGrowthChamberBlock.ACTIVE) ? 12 : 0)
                    .sound(SoundType.AMETHYST));
    public static final DeferredBlock<ArcaneCoordinatorBlock> ARCANE_COORDINATOR = BLOCKS.registerBlock("arcane_coordinator",
            ArcaneCoordinatorBlock::new,
            () -> machineProperties().lightLevel(state -> state.getValue(ArcaneCoordinatorBlock.ACTIVE) ? 11 : 0).sound(SoundType.AMETHYST));
    /**
     * The only block here lit in both states: 7 while OPEN is true, 4 otherwise.
     */
    public static final DeferredBlock<ArcaneContainerBlock> ARCANE_CONTAINER = BLOCKS.registerBlock("arcane_container", ArcaneContainerBlock::new,
            () -> machineProperties().lightLevel(state -> state.getValue(ArcaneContainerBlock.OPEN) ? 7 : 4).sound(SoundType.AMETHYST));
    public static final DeferredBlock<ArcaneStorageTerminalBlock> ARCANE_STORAGE_TERMINAL = BLOCKS.registerBlock("arcane_storage_terminal",
            ArcaneStorageTerminalBlock::new,
            () -> machineProperties().lightLevel(state -> state.getValue(ArcaneStorageTerminalBlock.ACTIVE) ? 9 : 0).sound(SoundType.AMETHYST));
    public static final DeferredBlock<LaserCrafterBlock> LASER_CRAFTER = BLOCKS.registerBlock("laser_crafter", LaserCrafterBlock::new,
            () -> machineProperties().lightLevel(state -> state.getValue(LaserCrafterBlock.ACTIVE) ? 12 : 0).sound(SoundType.AMETHYST));
    /**
     * No lightLevel call, so it keeps the default of no emitted light.
     */
    public static final DeferredBlock<UniversalArcaneConnectorBlock> UNIVERSAL_ARCANE_CONNECTOR = BLOCKS.registerBlock(
            "universal_arcane_connector", UniversalArcaneConnectorBlock::new, () -> machineProperties().sound(SoundType.AMETHYST));
    public static final DeferredBlock<ArcaneRangeRelayBlock> ARCANE_RANGE_RELAY = BLOCKS.registerBlock("arcane_range_relay",
            ArcaneRangeRelayBlock::new, () -> machineProperties().lightLevel(state -> state.getValue(ArcaneRangeRelayBlock.ACTIVE) ? 12 : 0)
                    .sound(SoundType.AMETHYST));

    private TechnologyBlocks() {}

    /**
     * Returns a new Properties object each call, so the sound and light set by one block do not
     * carry over to another; requiresCorrectToolForDrops means a wrong tool breaks it without
     * drops.
     */
    private static BlockBehaviour.Properties machineProperties() {
        return BlockBehaviour.Properties.of().strength(MACHINE_DESTROY_TIME, MACHINE_EXPLOSION_RESISTANCE).requiresCorrectToolForDrops();
    }
}
