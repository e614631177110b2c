/*
 * Registers the block entity types for the six machines in the block entity type registry, and
 * binds each type to exactly one block from IndustrializedBlocks. Each entry is a supplier held by
 * the deferred register, so a type is built only when the registry event runs. The register must
 * be attached to the mod event bus, as IndustrializedContentRegistries does, or none of these
 * suppliers is ever resolved.
 */
package br.com.pritenix.industrialized.neoforge.registry;

import br.com.pritenix.industrialized.neoforge.block.entity.ArcaneCoordinatorBlockEntity;
import br.com.pritenix.industrialized.neoforge.block.entity.ArcaneFurnaceBlockEntity;
import br.com.pritenix.industrialized.neoforge.block.entity.CrusherBlockEntity;
import br.com.pritenix.industrialized.neoforge.block.entity.EnergizerBlockEntity;
import br.com.pritenix.industrialized.neoforge.block.entity.EnergyBatteryBlockEntity;
import br.com.pritenix.industrialized.neoforge.block.entity.UniversalArcaneConnectorBlockEntity;

import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class IndustrializedBlockEntities {
    /**
     * Every entry shares this namespace, so the registry name of each type is this namespace
     * joined with the path passed to register, for example crusher.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(
            Registries.BLOCK_ENTITY_TYPE,
            "arcane_realms_industrialized"
    );
    /**
     * The block is looked up with get() inside the lambda instead of at class load, so it is
     * resolved only when the type is built. The set of valid blocks has one element, so a block
     * entity of this type is valid only on the crusher block.
     */
    public static final Supplier<BlockEntityType<CrusherBlockEntity>> CRUSHER =
            BLOCK_ENTITY_TYPES.register("crusher", () -> new BlockEntityType<>(
                    CrusherBlockEntity::new,
                    Set.of(IndustrializedBlocks.CRUSHER.get())
            ));
    public static final Supplier<BlockEntityType<ArcaneFurnaceBlockEntity>> ARCANE_FURNACE =
            BLOCK_ENTITY_TYPES.register("arcane_furnace", () -> new BlockEntityType<>(
                    ArcaneFurnaceBlockEntity::new,
                    Set.of(IndustrializedBlocks.ARCANE_FURNACE.get())
            ));
    public static final Supplier<BlockEntityType<EnergyBatteryBlockEntity>> ENERGY_BATTERY =
            BLOCK_ENTITY_TYPES.register("energy_battery", () -> new BlockEntityType<>(
                    EnergyBatteryBlockEntity::new,
                    Set.of(IndustrializedBlocks.ENERGY_BATTERY.get())
            ));
    public static final Supplier<BlockEntityType<EnergizerBlockEntity>> ENERGIZER =
            BLOCK_ENTITY_TYPES.register("energizer", () -> new BlockEntityType<>(
                    EnergizerBlockEntity::new,
                    Set.of(IndustrializedBlocks.ENERGIZER.get())
            ));
    public static final Supplier<BlockEntityType<ArcaneCoordinatorBlockEntity>> ARCANE_COORDINATOR =
            BLOCK_ENTITY_TYPES.register("arcane_coordinator", () -> new BlockEntityType<>(
                    ArcaneCoordinatorBlockEntity::new,
                    Set.of(IndustrializedBlocks.ARCANE_COORDINATOR.get())
            ));
    /**
     * The connector follows the same pattern: its factory is the connector's constructor, and its
     * only valid block is UNIVERSAL_ARCANE_CONNECTOR, which must already be registered when this
     * supplier runs.
     */
    public static final Supplier<BlockEntityType<UniversalArcaneConnectorBlockEntity>> UNIVERSAL_ARCANE_CONNECTOR =
            BLOCK_ENTITY_TYPES.register("universal_arcane_connector", () -> new BlockEntityType<>(
                    UniversalArcaneConnectorBlockEntity::new,
                    Set.of(IndustrializedBlocks.UNIVERSAL_ARCANE_CONNECTOR.get())
            ));

    private IndustrializedBlockEntities() {
    }
}
