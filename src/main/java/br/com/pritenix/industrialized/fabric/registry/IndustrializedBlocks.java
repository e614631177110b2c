/*
 * Creates and registers the mod's machine blocks, which share the same hardness, explosion
 * resistance, tool requirement and non-occluding shape and differ in sound and glow. Each constant
 * goes through register(), which builds a registry key from the path, attaches it to the
 * properties, constructs the block through its constructor reference and registers it under that
 * key. All of this runs during static initialization; initialize() has no body, so calling it only
 * forces this class to load.
 */
package br.com.pritenix.industrialized.fabric.registry;

import br.com.pritenix.industrialized.fabric.PriteNixIndustrializedFabric;
import br.com.pritenix.industrialized.fabric.block.ArcaneCoordinatorBlock;
import br.com.pritenix.industrialized.fabric.block.ArcaneFurnaceBlock;
import br.com.pritenix.industrialized.fabric.block.CrusherBlock;
import br.com.pritenix.industrialized.fabric.block.EnergyBatteryBlock;
import br.com.pritenix.industrialized.fabric.block.UniversalArcaneConnectorBlock;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class IndustrializedBlocks {
    /**
     * Shared by every machine: a destroy time of 3.0 and an explosion resistance of 3.0.
     */
    private static final float MACHINE_DESTROY_TIME = 3.0F;
    private static final float MACHINE_EXPLOSION_RESISTANCE = 3.0F;

    public static final CrusherBlock CRUSHER = register(
            "crusher",
            CrusherBlock::new,
            BlockBehaviour.Properties.of()
                    .strength(MACHINE_DESTROY_TIME, MACHINE_EXPLOSION_RESISTANCE)
                    .requiresCorrectToolForDrops()
                    .lightLevel(state -> state.getValue(CrusherBlock.ACTIVE) ? 8 : 2)
                    .sound(SoundType.DEEPSLATE_BRICKS)
                    .noOcclusion());

    public static final ArcaneFurnaceBlock ARCANE_FURNACE = register(
            "arcane_furnace",
            ArcaneFurnaceBlock::new,
            BlockBehaviour.Properties.of()
                    .strength(MACHINE_DESTROY_TIME, MACHINE_EXPLOSION_RESISTANCE)
                    .requiresCorrectToolForDrops()
                    .lightLevel(state -> state.getValue(ArcaneFurnaceBlock.LIT) ? 13 : 2)
                    .sound(SoundType.AMETHYST)
                    .noOcclusion());

    public static final EnergyBatteryBlock ENERGY_BATTERY = register(
            "energy_battery",
            EnergyBatteryBlock::new,
            BlockBehaviour.Properties.of()
                    .strength(MACHINE_DESTROY_TIME, MACHINE_EXPLOSION_RESISTANCE)
                    .requiresCorrectToolForDrops()
                    .lightLevel(state -> state.getValue(EnergyBatteryBlock.ACTIVE) ? 9 : 2)
                    .sound(SoundType.AMETHYST)
                    .noOcclusion());

    public static final ArcaneCoordinatorBlock ARCANE_COORDINATOR = register(
            "arcane_coordinator",
            ArcaneCoordinatorBlock::new,
            BlockBehaviour.Properties.of()
                    .strength(MACHINE_DESTROY_TIME, MACHINE_EXPLOSION_RESISTANCE)
                    .requiresCorrectToolForDrops()
                    .lightLevel(state -> state.getValue(ArcaneCoordinatorBlock.ACTIVE) ? 11 : 2)
                    .sound(SoundType.AMETHYST)
                    .noOcclusion());

    public static final UniversalArcaneConnectorBlock UNIVERSAL_ARCANE_CONNECTOR = register(
            "universal_arcane_connector",
            UniversalArcaneConnectorBlock::new,
            BlockBehaviour.Properties.of()
                    .strength(MACHINE_DESTROY_TIME, MACHINE_EXPLOSION_RESISTANCE)
                    .requiresCorrectToolForDrops()
                    .lightLevel(state -> 3)
                    .sound(SoundType.AMETHYST)
                    .noOcclusion());

    private IndustrializedBlocks() {
    }

    /**
     * Has no body; calling it only forces the static fields above to initialize.
     */
    public static void initialize() {
    }

    private static <T extends Block> T register(
            String path,
            Function<BlockBehaviour.Properties, T> factory,
            BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, PriteNixIndustrializedFabric.id(path));
        // setId runs before the factory, so the block is constructed with its key already in its
        // properties, and the same key is then used to register it.
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }
}
