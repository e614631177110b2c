/*
 * Registers one block, block entity type, menu type and block item for each ProductionStation
 * constant, then a fixed list of component, mold and kit items, keeping the deferred handles in
 * maps keyed by station or id. All of this happens in the static block and goes into the shared
 * registers of TechnologyBlocks, TechnologyBlockEntities, TechnologyMenuTypes and TechnologyItems,
 * so this class must load before those registers are attached to the event bus. The empty
 * initialize() exists to force that loading, and TechnologyContentRegistries calls it first.
 */
package br.com.pritenix.industrialized.machine.registry;

import br.com.pritenix.industrialized.automaton.AutomatonKitItem;
import br.com.pritenix.industrialized.automaton.AutomatonSpecialization;
import br.com.pritenix.industrialized.machine.ProductionStation;
import br.com.pritenix.industrialized.machine.block.ProductionBlock;
import br.com.pritenix.industrialized.machine.block.entity.ProductionBlockEntity;
import br.com.pritenix.industrialized.machine.item.ProductionItem;
import br.com.pritenix.industrialized.machine.menu.ProductionMenu;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

public final class ProductionRegistries {
    /**
     * Filled once per station in enum order by the static block, so every constant has an entry
     * here and in ENTITIES and MENUS.
     */
    public static final Map<ProductionStation, DeferredBlock<ProductionBlock>> BLOCKS = new EnumMap<>(ProductionStation.class);
    public static final Map<ProductionStation, Supplier<BlockEntityType<ProductionBlockEntity>>> ENTITIES = new EnumMap<>(ProductionStation.class);
    public static final Map<ProductionStation, Supplier<MenuType<ProductionMenu>>> MENUS = new EnumMap<>(ProductionStation.class);
    /**
     * Insertion order is kept: station block items first in enum order, then the component ids in
     * array order; a put with an id already present replaces the earlier handle.
     */
    public static final Map<String, DeferredItem<?>> ITEMS = new LinkedHashMap<>();

    static {
        for (ProductionStation station : ProductionStation.values()) {
            // Each lambda captures its station, so one block class serves every station;
            // PushReaction.BLOCK stops pistons from moving it, and light is 8 only while ACTIVE is
            // true.
            DeferredBlock<ProductionBlock> block = TechnologyBlocks.BLOCKS.registerBlock(station.id(), p -> new ProductionBlock(station, p),
                    () -> BlockBehaviour.Properties.of().strength(3.5F).sound(SoundType.METAL).requiresCorrectToolForDrops()
                            .noOcclusion().pushReaction(PushReaction.BLOCK)
                            .lightLevel(s -> s.getValue(ProductionBlock.ACTIVE) ? 8 : 0));
            BLOCKS.put(station, block);
            // block.get() runs inside the supplier, when the type is built during registration,
            // not while this static block runs, so the block handle is not read before it is
            // bound.
            ENTITIES.put(station, TechnologyBlockEntities.BLOCK_ENTITY_TYPES.register(station.id(), () -> new BlockEntityType<>(
                    (p, s) -> new ProductionBlockEntity(station, p, s), Set.of(block.get()))));
            MENUS.put(station, TechnologyMenuTypes.MENU_TYPES.register(station.id(),
                    () -> new MenuType<>((id, inv) -> new ProductionMenu(station, id, inv), FeatureFlags.DEFAULT_FLAGS)));
            // useBlockDescriptionPrefix gives the item the block's translation key; station items
            // stack to 1.
            ITEMS.put(station.id(), TechnologyItems.ITEMS.registerItem(station.id(),
                    p -> new BlockItem(block.get(), p.useBlockDescriptionPrefix()), p -> p.stacksTo(1)));
        }
        for (String id : new String[] {"steel_ingot", "rose_gold_ingot", "plate_mold", "rod_mold", "wire_mold", "gear_mold",
                "steel_plate", "copper_plate", "steel_rod", "copper_wire", "steel_gear", "articulated_joint", "servo_motor",
                "arcane_controller", "automaton_chassis", "cargo_assembly", "collector_claw", "excavator_head", "laser_emitter",
                "cargo_automaton_kit", "collector_automaton_kit", "excavator_automaton_kit", "laser_automaton_kit",
                "purified_raw_iron", "purified_raw_copper", "purified_raw_gold"}) {
            // Only three ids map to a worker role; "cargo_automaton_kit" gets null and so becomes
            // a ProductionItem tagged "kit", like any other id ending in "_kit".
            AutomatonSpecialization.Worker worker = switch (id) {
                case "collector_automaton_kit" -> AutomatonSpecialization.Worker.COLLECTOR;
                case "excavator_automaton_kit" -> AutomatonSpecialization.Worker.EXCAVATOR;
                case "laser_automaton_kit" -> AutomatonSpecialization.Worker.LASER;
                default -> null;
            };
            // Molds and kits stack to one; kits with a worker role become automaton kits.
            ITEMS.put(id, TechnologyItems.ITEMS.registerItem(id, p -> worker != null ? new AutomatonKitItem(p, worker)
                            : id.endsWith("_mold") || id.endsWith("_kit") ? new ProductionItem(p, id.endsWith("_kit") ? "kit" : "reusable") : new Item(p),
                    p -> p.stacksTo(id.endsWith("_mold") || id.endsWith("_kit") ? 1 : 64)));
        }
    }

    private ProductionRegistries() {}

    public static void initialize() {}

    /**
     * Resolves the deferred handle, so it should be called only after items are registered; an id
     * never added returns null from the map and throws NullPointerException.
     */
    public static Item item(String id) { return ITEMS.get(id).get(); }
}
