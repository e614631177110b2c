/*
 * Registers every item of the mod: three dusts, a machine casing, the mana drill tool, two general
 * machine modules, five specializations that each fit a single machine, and a block item for each
 * of the six machine blocks. Module items are constructed with a module type followed by the
 * machine targets they apply to. creativeItems() lists all eighteen registered items in the order
 * the creative tab shows them.
 */
package br.com.pritenix.industrialized.neoforge.registry;

import br.com.pritenix.industrialized.item.ManaDrillItem;
import br.com.pritenix.industrialized.machine.module.MachineModuleTarget;
import br.com.pritenix.industrialized.machine.module.MachineModuleType;
import br.com.pritenix.industrialized.neoforge.machine.module.MachineModuleItem;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Unit;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class IndustrializedItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(
            "arcane_realms_industrialized"
    );

    /**
     * The dusts are plain items with a stack size of 64. GOLD_DUST and COPPER_DUST are registered
     * the same way.
     */
    public static final DeferredItem<Item> IRON_DUST = ITEMS.registerSimpleItem(
            "iron_dust",
            properties -> properties.stacksTo(64)
    );
    public static final DeferredItem<Item> GOLD_DUST = ITEMS.registerSimpleItem(
            "gold_dust",
            properties -> properties.stacksTo(64)
    );
    public static final DeferredItem<Item> COPPER_DUST = ITEMS.registerSimpleItem(
            "copper_dust",
            properties -> properties.stacksTo(64)
    );
    /**
     * One drill per stack. It mines as a diamond-tier pickaxe with attack damage 1.0 and attack
     * speed -2.8, and UNBREAKABLE keeps it from losing durability. Its two data components get
     * defaults here: rotor not deployed and ready time 0. Because get() is called on their holders
     * while the properties are built, the data component types must already be registered when
     * this item is created.
     */
    public static final DeferredItem<ManaDrillItem> MANA_DRILL = ITEMS.registerItem(
            "mana_drill",
            ManaDrillItem::new,
            properties -> properties
                    .stacksTo(1)
                    .pickaxe(ToolMaterial.DIAMOND, 1.0F, -2.8F)
                    .component(DataComponents.UNBREAKABLE, Unit.INSTANCE)
                    .component(IndustrializedDataComponents.MANA_DRILL_ROTOR_DEPLOYED.get(), false)
                    .component(IndustrializedDataComponents.MANA_DRILL_CATACLYSM_READY_AT.get(), 0L)
    );
    public static final DeferredItem<Item> MACHINE_CASING = ITEMS.registerSimpleItem(
            "machine_casing",
            properties -> properties.stacksTo(64)
    );
    /**
     * The acceleration and efficiency modules accept four targets: crusher, arcane furnace, energy
     * battery and energizer. They do not accept the coordinator or the connector. The last
     * argument returns the properties unchanged, so the module keeps default item properties.
     */
    public static final DeferredItem<MachineModuleItem> ACCELERATION_MODULE = ITEMS.registerItem(
            "acceleration_module",
            properties -> new MachineModuleItem(
                    properties,
                    MachineModuleType.ACCELERATION,
                    MachineModuleTarget.CRUSHER,
                    MachineModuleTarget.ARCANE_FURNACE,
                    MachineModuleTarget.ENERGY_BATTERY,
                    MachineModuleTarget.ENERGIZER
            ),
            properties -> properties
    );
    public static final DeferredItem<MachineModuleItem> EFFICIENCY_MODULE = ITEMS.registerItem(
            "efficiency_module",
            properties -> new MachineModuleItem(
                    properties,
                    MachineModuleType.EFFICIENCY,
                    MachineModuleTarget.CRUSHER,
                    MachineModuleTarget.ARCANE_FURNACE,
                    MachineModuleTarget.ENERGY_BATTERY,
                    MachineModuleTarget.ENERGIZER
            ),
            properties -> properties
    );
    /**
     * Each specialization lists a single target, so it fits only one machine. Beneficiation fits
     * the crusher, the blast furnace and culinary chamber fit the arcane furnace, ambient
     * absorption fits the battery, and core synthesis fits the energizer.
     */
    public static final DeferredItem<MachineModuleItem> MINERAL_BENEFICIATION_SPECIALIZATION = ITEMS.registerItem(
            "mineral_beneficiation_specialization",
            properties -> new MachineModuleItem(
                    properties,
                    MachineModuleType.MINERAL_BENEFICIATION,
                    MachineModuleTarget.CRUSHER
            ),
            properties -> properties
    );
    public static final DeferredItem<MachineModuleItem> ARCANE_BLAST_FURNACE_SPECIALIZATION = ITEMS.registerItem(
            "arcane_blast_furnace_specialization",
            properties -> new MachineModuleItem(
                    properties,
                    MachineModuleType.ARCANE_BLAST_FURNACE,
                    MachineModuleTarget.ARCANE_FURNACE
            ),
            properties -> properties
    );
    public static final DeferredItem<MachineModuleItem> ARCANE_CULINARY_CHAMBER_SPECIALIZATION = ITEMS.registerItem(
            "arcane_culinary_chamber_specialization",
            properties -> new MachineModuleItem(
                    properties,
                    MachineModuleType.ARCANE_CULINARY_CHAMBER,
                    MachineModuleTarget.ARCANE_FURNACE
            ),
            properties -> properties
    );
    public static final DeferredItem<MachineModuleItem> AMBIENT_ABSORPTION_SPECIALIZATION = ITEMS.registerItem(
            "ambient_absorption_specialization",
            properties -> new MachineModuleItem(
                    properties,
                    MachineModuleType.AMBIENT_ABSORPTION,
                    MachineModuleTarget.ENERGY_BATTERY
            ),
            properties -> properties
    );
    public static final DeferredItem<MachineModuleItem> CORE_SYNTHESIS_SPECIALIZATION = ITEMS.registerItem(
            "core_synthesis_specialization",
            properties -> new MachineModuleItem(
                    properties,
                    MachineModuleType.CORE_SYNTHESIS,
                    MachineModuleTarget.ENERGIZER
            ),
            properties -> properties
    );
    /**
     * Machine block items stack to one and reuse the block's translation key through
     * useBlockDescriptionPrefix. The block is fetched with get() inside the factory, so it must
     * already be registered when the item is built.
     */
    public static final DeferredItem<BlockItem> CRUSHER = ITEMS.registerItem(
            "crusher",
            properties -> new BlockItem(
                    IndustrializedBlocks.CRUSHER.get(),
                    properties.useBlockDescriptionPrefix()
            ),
            properties -> properties.stacksTo(1)
    );
    public static final DeferredItem<BlockItem> ARCANE_FURNACE = ITEMS.registerItem(
            "arcane_furnace",
            properties -> new BlockItem(
                    IndustrializedBlocks.ARCANE_FURNACE.get(),
                    properties.useBlockDescriptionPrefix()
            ),
            properties -> properties.stacksTo(1)
    );
    public static final DeferredItem<BlockItem> ENERGY_BATTERY = ITEMS.registerItem(
            "energy_battery",
            properties -> new BlockItem(
                    IndustrializedBlocks.ENERGY_BATTERY.get(),
                    properties.useBlockDescriptionPrefix()
            ),
            properties -> properties.stacksTo(1)
    );
    public static final DeferredItem<BlockItem> ENERGIZER = ITEMS.registerItem(
            "energizer",
            properties -> new BlockItem(
                    IndustrializedBlocks.ENERGIZER.get(),
                    properties.useBlockDescriptionPrefix()
            ),
            properties -> properties.stacksTo(1)
    );
    public static final DeferredItem<BlockItem> ARCANE_COORDINATOR = ITEMS.registerItem(
            "arcane_coordinator",
            properties -> new BlockItem(
                    IndustrializedBlocks.ARCANE_COORDINATOR.get(),
                    properties.useBlockDescriptionPrefix()
            ),
            properties -> properties.stacksTo(1)
    );
    /**
     * Unlike the machine block items, the connector stacks to 64.
     */
    public static final DeferredItem<BlockItem> UNIVERSAL_ARCANE_CONNECTOR = ITEMS.registerItem(
            "universal_arcane_connector",
            properties -> new BlockItem(
                    IndustrializedBlocks.UNIVERSAL_ARCANE_CONNECTOR.get(),
                    properties.useBlockDescriptionPrefix()
            ),
            properties -> properties.stacksTo(64)
    );

    private IndustrializedItems() {
    }

    /**
     * Returns a new immutable list on each call, holding all eighteen items registered above. Its
     * order is the creative tab order: casing and drill first, then modules, specializations,
     * machines and dusts. A new item must be added here, or it will not appear in the tab.
     */
    public static List<ItemLike> creativeItems() {
        return List.of(
                MACHINE_CASING,
                MANA_DRILL,
                ACCELERATION_MODULE,
                EFFICIENCY_MODULE,
                MINERAL_BENEFICIATION_SPECIALIZATION,
                ARCANE_BLAST_FURNACE_SPECIALIZATION,
                ARCANE_CULINARY_CHAMBER_SPECIALIZATION,
                AMBIENT_ABSORPTION_SPECIALIZATION,
                CORE_SYNTHESIS_SPECIALIZATION,
                CRUSHER,
                ARCANE_FURNACE,
                ENERGY_BATTERY,
                ENERGIZER,
                ARCANE_COORDINATOR,
                UNIVERSAL_ARCANE_CONNECTOR,
                IRON_DUST,
                GOLD_DUST,
                COPPER_DUST
        );
    }
}
