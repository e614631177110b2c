/*
 * Registers the six machine blocks. They share one hardness, explosion resistance and tool
 * requirement, but each has its own light level and sound. Properties are given as suppliers, so
 * they are built when the block registry event runs. The light level lambdas read a boolean state
 * property declared by each block class, so every state of that block must define the property, or
 * getValue throws.
 */
package br.com.pritenix.industrialized.neoforge.registry;

import br.com.pritenix.industrialized.neoforge.block.ArcaneCoordinatorBlock;
import br.com.pritenix.industrialized.neoforge.block.ArcaneFurnaceBlock;
import br.com.pritenix.industrialized.neoforge.block.CrusherBlock;
import br.com.pritenix.industrialized.neoforge.block.EnergizerBlock;
import br.com.pritenix.industrialized.neoforge.block.EnergyBatteryBlock;
import br.com.pritenix.industrialized.neoforge.block.UniversalArcaneConnectorBlock;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class IndustrializedBlocks {
    /**
     * Shared by all six machines, so changing it changes how long each one takes to break.
     * Explosion resistance has its own constant, although both are 3.0.
     */
    private static final float MACHINE_DESTROY_TIME = 3.0F;
    private static final float MACHINE_EXPLOSION_RESISTANCE = 3.0F;

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(
            "arcane_realms_industrialized"
    );

    /**
     * Light is derived per state from ACTIVE: an active crusher emits level 8 and an idle one
     * emits 0, so the emitted light follows the state whenever ACTIVE changes.
     */
    public static final DeferredBlock<CrusherBlock> CRUSHER = BLOCKS.registerBlock(
            "crusher",
            CrusherBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .strength(MACHINE_DESTROY_TIME, MACHINE_EXPLOSION_RESISTANCE)
                    .requiresCorrectToolForDrops()
                    .lightLevel(state -> state.getValue(CrusherBlock.ACTIVE) ? 8 : 0)
                    .sound(SoundType.DEEPSLATE_BRICKS)
    );
    /**
     * The furnace reads LIT instead of ACTIVE and glows brightest, at 13 when lit. The battery,
     * energizer and coordinator use 9, 12 and 11 when active.
     */
    public static final DeferredBlock<ArcaneFurnaceBlock> ARCANE_FURNACE = BLOCKS.registerBlock(
            "arcane_furnace",
            ArcaneFurnaceBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .strength(MACHINE_DESTROY_TIME, MACHINE_EXPLOSION_RESISTANCE)
                    .requiresCorrectToolForDrops()
                    .lightLevel(state -> state.getValue(ArcaneFurnaceBlock.LIT) ? 13 : 0)
                    .sound(SoundType.AMETHYST)
    );
    public static final DeferredBlock<EnergyBatteryBlock> ENERGY_BATTERY = BLOCKS.registerBlock(
            "energy_battery",
            EnergyBatteryBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .strength(MACHINE_DESTROY_TIME, MACHINE_EXPLOSION_RESISTANCE)
                    .requiresCorrectToolForDrops()
                    .lightLevel(state -> state.getValue(EnergyBatteryBlock.ACTIVE) ? 9 : 0)
                    .sound(SoundType.AMETHYST)
    );
    public static final DeferredBlock<EnergizerBlock> ENERGIZER = BLOCKS.registerBlock(
            "energizer",
            EnergizerBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .strength(MACHINE_DESTROY_TIME, MACHINE_EXPLOSION_RESISTANCE)
                    .requiresCorrectToolForDrops()
                    .lightLevel(state -> state.getValue(EnergizerBlock.ACTIVE) ? 12 : 0)
                    .sound(SoundType.AMETHYST)
    );
    public static final DeferredBlock<ArcaneCoordinatorBlock> ARCANE_COORDINATOR = BLOCKS.registerBlock(
            "arcane_coordinator",
            ArcaneCoordinatorBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .strength(MACHINE_DESTROY_TIME, MACHINE_EXPLOSION_RESISTANCE)
                    .requiresCorrectToolForDrops()
                    .lightLevel(state -> state.getValue(ArcaneCoordinatorBlock.ACTIVE) ? 11 : 0)
                    .sound(SoundType.AMETHYST)
    );
    /**
     * There is no lightLevel call here, so the connector keeps the default light of 0 in every
     * state, and this registration reads no state property from its block class.
     */
    public static final DeferredBlock<UniversalArcaneConnectorBlock> UNIVERSAL_ARCANE_CONNECTOR = BLOCKS.registerBlock(
            "universal_arcane_connector",
            UniversalArcaneConnectorBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .strength(MACHINE_DESTROY_TIME, MACHINE_EXPLOSION_RESISTANCE)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.AMETHYST)
    );

    private IndustrializedBlocks() {
    }
}
