/*
 * Registers the mod's technology items in the "arcane_realms_industrialized" namespace, each as a
 * static deferred entry in ITEMS. Plain materials stack to 64 and patterns and link crystals to 1.
 * Module and specialization items keep the default properties and carry the machine targets they
 * accept. Machine and casing blocks get their items through blockItem. Two list methods build the
 * creative tab contents: one is a fixed, ordered list and the other is derived by filtering
 * ProductionRegistries.ITEMS.
 */
package br.com.pritenix.industrialized.machine.registry;

import br.com.pritenix.industrialized.machine.ProductionStation;
import br.com.pritenix.industrialized.machine.arcane.ArcaneRangeLinkKind;
import br.com.pritenix.industrialized.machine.item.ArcaneLinkCrystalItem;
import br.com.pritenix.industrialized.machine.item.ArcanePatternItem;
import br.com.pritenix.industrialized.machine.module.MachineModuleItem;
import br.com.pritenix.industrialized.machine.module.MachineModuleTarget;
import br.com.pritenix.industrialized.machine.module.MachineModuleType;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registra os itens de tecnologia.
 */
public final class TechnologyItems {
    /**
     * Every item in this class goes through this one register. Static field initializers run top
     * to bottom, so the fields below are added in the order they are declared.
     */
    public static final DeferredRegister.Items ITEMS =
        DeferredRegister.createItems("arcane_realms_industrialized");

    /**
     * The explicit stack size of 64 is the same as the Item.Properties default, so these three
     * dusts behave like the module items that pass the properties through unchanged.
     */
    public static final DeferredItem<Item> IRON_DUST =
        ITEMS.registerSimpleItem("iron_dust", properties -> properties.stacksTo(64));
    public static final DeferredItem<Item> GOLD_DUST =
        ITEMS.registerSimpleItem("gold_dust", properties -> properties.stacksTo(64));
    public static final DeferredItem<Item> COPPER_DUST =
        ITEMS.registerSimpleItem("copper_dust", properties -> properties.stacksTo(64));

    public static final DeferredItem<Item> MACHINE_CASING =
        ITEMS.registerSimpleItem("machine_casing", properties -> properties.stacksTo(64));
    public static final DeferredItem<Item> MODULE_BASE =
        ITEMS.registerSimpleItem("module_base", properties -> properties.stacksTo(64));
    public static final DeferredItem<Item> SPECIALIZATION_BASE =
        ITEMS.registerSimpleItem("specialization_base", properties -> properties.stacksTo(64));

    /**
     * ArcanePatternItem::new serves as the factory that receives the finished properties. A stack
     * size of 1 means each pattern sits in its own slot.
     */
    public static final DeferredItem<ArcanePatternItem> ARCANE_PATTERN =
        ITEMS.registerItem("arcane_pattern", ArcanePatternItem::new, properties -> properties.stacksTo(1));

    /**
     * Both link crystals use the same item class and differ only in the ArcaneRangeLinkKind passed
     * in, LOCAL here and DIMENSIONAL in the next field.
     */
    public static final DeferredItem<ArcaneLinkCrystalItem> ARCANE_LINK_CRYSTAL =
        ITEMS.registerItem("arcane_link_crystal", properties -> new ArcaneLinkCrystalItem(properties, ArcaneRangeLinkKind.LOCAL), properties -> properties.stacksTo(1));
    public static final DeferredItem<ArcaneLinkCrystalItem> DIMENSIONAL_ARCANE_LINK_CRYSTAL =
        ITEMS.registerItem("dimensional_arcane_link_crystal", properties -> new ArcaneLinkCrystalItem(properties, ArcaneRangeLinkKind.DIMENSIONAL), properties -> properties.stacksTo(1));

    /**
     * The varargs after the module type list the machines that accept this module: nine targets
     * here. The properties -> properties step leaves the default properties, including a stack
     * size of 64.
     */
    public static final DeferredItem<MachineModuleItem> ACCELERATION_MODULE =
        ITEMS.registerItem("acceleration_module",
            properties -> new MachineModuleItem(properties, MachineModuleType.ACCELERATION,
                MachineModuleTarget.ALLOY_FURNACE,
                MachineModuleTarget.MECHANICAL_PRESS,
                MachineModuleTarget.ASSEMBLY_BENCH,
                MachineModuleTarget.MAGMATIC_PURIFIER,
                MachineModuleTarget.CRUSHER,
                MachineModuleTarget.ARCANE_FURNACE,
                MachineModuleTarget.ENERGY_BATTERY,
                MachineModuleTarget.ENERGIZER,
                MachineModuleTarget.LASER_CRAFTER),
            properties -> properties);

    /**
     * Takes the same targets as the acceleration module except LASER_CRAFTER, so only acceleration
     * can be fitted to the laser crafter.
     */
    public static final DeferredItem<MachineModuleItem> EFFICIENCY_MODULE =
        ITEMS.registerItem("efficiency_module",
            properties -> new MachineModuleItem(properties, MachineModuleType.EFFICIENCY,
                MachineModuleTarget.ALLOY_FURNACE,
                MachineModuleTarget.MECHANICAL_PRESS,
                MachineModuleTarget.ASSEMBLY_BENCH,
                MachineModuleTarget.MAGMATIC_PURIFIER,
                MachineModuleTarget.CRUSHER,
                MachineModuleTarget.ARCANE_FURNACE,
                MachineModuleTarget.ENERGY_BATTERY,
                MachineModuleTarget.ENERGIZER),
            properties -> properties);

    /**
     * Each specialization accepts exactly one target. ARCANE_FURNACE is the target of two of them,
     * blast furnace and culinary chamber, and ENERGY_BATTERY and ENERGIZER each have one.
     */
    public static final DeferredItem<MachineModuleItem> MINERAL_BENEFICIATION_SPECIALIZATION =
        ITEMS.registerItem("mineral_beneficiation_specialization",
            properties -> new MachineModuleItem(properties, MachineModuleType.MINERAL_BENEFICIATION,
                MachineModuleTarget.CRUSHER),
            properties -> properties);

    public static final DeferredItem<MachineModuleItem> ARCANE_BLAST_FURNACE_SPECIALIZATION =
        ITEMS.registerItem("arcane_blast_furnace_specialization",
            properties -> new MachineModuleItem(properties, MachineModuleType.ARCANE_BLAST_FURNACE,
                MachineModuleTarget.ARCANE_FURNACE),
            properties -> properties);

    public static final DeferredItem<MachineModuleItem> ARCANE_CULINARY_CHAMBER_SPECIALIZATION =
        ITEMS.registerItem("arcane_culinary_chamber_specialization",
            properties -> new MachineModuleItem(properties, MachineModuleType.ARCANE_CULINARY_CHAMBER,
                MachineModuleTarget.ARCANE_FURNACE),
            properties -> properties);

    public static final DeferredItem<MachineModuleItem> AMBIENT_ABSORPTION_SPECIALIZATION =
        ITEMS.registerItem("ambient_absorption_specialization",
            properties -> new MachineModuleItem(properties, MachineModuleType.AMBIENT_ABSORPTION,
                MachineModuleTarget.ENERGY_BATTERY),
            properties -> properties);

    public static final DeferredItem<MachineModuleItem> CORE_SYNTHESIS_SPECIALIZATION =
        ITEMS.registerItem("core_synthesis_specialization",
            properties -> new MachineModuleItem(properties, MachineModuleType.CORE_SYNTHESIS,
                MachineModuleTarget.ENERGIZER),
            properties -> properties);

    /**
     * The casing block item stacks to 64, while the machine blocks below stack to 1, except the
     * universal connector.
     */
    public static final DeferredItem<BlockItem> ADVANCED_MACHINE_CASING =
        blockItem("advanced_machine_casing", TechnologyBlocks.ADVANCED_MACHINE_CASING, 64);

    public static final DeferredItem<BlockItem> CRUSHER =
        blockItem("crusher", TechnologyBlocks.CRUSHER, 1);
    public static final DeferredItem<BlockItem> ARCANE_FURNACE =
        blockItem("arcane_furnace", TechnologyBlocks.ARCANE_FURNACE, 1);
    public static final DeferredItem<BlockItem> ENERGY_BATTERY =
        blockItem("energy_battery", TechnologyBlocks.ENERGY_BATTERY, 1);
    public static final DeferredItem<BlockItem> ENERGIZER =
        blockItem("energizer", TechnologyBlocks.ENERGIZER, 1);
    public static final DeferredItem<BlockItem> CRYSTAL_GROWTH_CHAMBER =
        blockItem("crystal_growth_chamber", TechnologyBlocks.CRYSTAL_GROWTH_CHAMBER, 1);

    public static final DeferredItem<BlockItem> ARCANE_COORDINATOR =
        blockItem("arcane_coordinator", TechnologyBlocks.ARCANE_COORDINATOR, 1);
    public static final DeferredItem<BlockItem> ARCANE_CONTAINER =
        blockItem("arcane_container", TechnologyBlocks.ARCANE_CONTAINER, 1);
    public static final DeferredItem<BlockItem> ARCANE_STORAGE_TERMINAL =
        blockItem("arcane_storage_terminal", TechnologyBlocks.ARCANE_STORAGE_TERMINAL, 1);

    public static final DeferredItem<BlockItem> LASER_CRAFTER =
        blockItem("laser_crafter", TechnologyBlocks.LASER_CRAFTER, 1);
    /**
     * The connector stacks to 64 like the casing, unlike the other machine blocks below.
     */
    public static final DeferredItem<BlockItem> UNIVERSAL_ARCANE_CONNECTOR =
        blockItem("universal_arcane_connector", TechnologyBlocks.UNIVERSAL_ARCANE_CONNECTOR, 64);
    public static final DeferredItem<BlockItem> ARCANE_RANGE_RELAY =
        blockItem("arcane_range_relay", TechnologyBlocks.ARCANE_RANGE_RELAY, 1);

    /**
     * Private constructor: the class only holds static registry entries.
     */
    private TechnologyItems() {
    }

    /**
     * block.get() runs inside the item factory, so the block is looked up only when the register
     * builds the item, not when this class initializes. The block must already be registered in
     * TechnologyBlocks by then. useBlockDescriptionPrefix gives the item the block's translation
     * key. stackSize is applied after that as the final properties tweak.
     */
    private static DeferredItem<BlockItem> blockItem(String id,
                                                     DeferredBlock<?> block,
                                                     int stackSize) {
        return ITEMS.registerItem(id,
            properties -> new BlockItem(block.get(), properties.useBlockDescriptionPrefix()),
            properties -> properties.stacksTo(stackSize));
    }

    /**
     * Returns the fixed creative tab order. Own entries are mixed with ProductionRegistries.item
     * lookups by string id, and every element is handed back as an ItemLike. Machines come first,
     * then connectors and crystals, then components and modules, then specializations, with the
     * dusts last.
     */
    public static List<ItemLike> creativeItems() {
        return List.of(CRUSHER, ARCANE_FURNACE, ENERGY_BATTERY, ENERGIZER, CRYSTAL_GROWTH_CHAMBER,
            ARCANE_COORDINATOR, ARCANE_CONTAINER, ARCANE_STORAGE_TERMINAL, LASER_CRAFTER,
            ProductionRegistries.item("alloy_furnace"),
            ProductionRegistries.item("mechanical_press"),
            ProductionRegistries.item("automaton_assembly_bench"),
            ProductionRegistries.item("magmatic_purifier"),
            ProductionRegistries.item("automaton_base"),
            UNIVERSAL_ARCANE_CONNECTOR,
            ARCANE_RANGE_RELAY,
            ARCANE_LINK_CRYSTAL, DIMENSIONAL_ARCANE_LINK_CRYSTAL,
            MACHINE_CASING, ADVANCED_MACHINE_CASING, MODULE_BASE, ARCANE_PATTERN,
            ACCELERATION_MODULE, EFFICIENCY_MODULE, SPECIALIZATION_BASE,
            MINERAL_BENEFICIATION_SPECIALIZATION, ARCANE_BLAST_FURNACE_SPECIALIZATION,
            ARCANE_CULINARY_CHAMBER_SPECIALIZATION, AMBIENT_ABSORPTION_SPECIALIZATION,
            CORE_SYNTHESIS_SPECIALIZATION,
            ProductionRegistries.item("automaton_collection_specialization"),
            ProductionRegistries.item("automaton_mining_specialization"),
            ProductionRegistries.item("automaton_laser_specialization"),
            IRON_DUST, GOLD_DUST, COPPER_DUST);
    }

    /**
     * Itens de produção que não são estações, base de autômato nem especializações,
     * para o Criativo.
     */
    public static List<ItemLike> creativeProductionMaterials() {
        // Keeps only the production entries that are neither "automaton_base", nor any key ending
        // in "_specialization", nor equal to any ProductionStation id. For example,
        // "automaton_mining_specialization" is dropped by the suffix check. The result follows the
        // map's iteration order. get() is called on each entry, so this method must run after
        // registration has completed. toList returns an unmodifiable list.
        return ProductionRegistries.ITEMS.entrySet().stream()
            .filter(entry -> !entry.getKey().equals("automaton_base"))
            .filter(entry -> !entry.getKey().endsWith("_specialization"))
            .filter(entry -> Arrays.stream(ProductionStation.values())
                .noneMatch(station -> station.id().equals(entry.getKey())))
            .map(entry -> (ItemLike) entry.getValue().get())
            .toList();
    }
}
