/*
 * Registers the mod's items: four plain items that stack to 64 and one block item for each machine
 * block. Plain items go through simple() and block items through blockItem(), and both end in
 * register(). That method attaches the registry key, builds the item, records block items in the
 * block-to-item map and registers the item. The block constants come from IndustrializedBlocks,
 * and reading them initializes that class first. creativeItems() supplies the ordered list that
 * the creative tab displays.
 */
package br.com.pritenix.industrialized.fabric.registry;

import br.com.pritenix.industrialized.fabric.PriteNixIndustrializedFabric;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public final class IndustrializedItems {
    public static final Item IRON_DUST = simple("iron_dust", new Item.Properties().stacksTo(64));
    public static final Item GOLD_DUST = simple("gold_dust", new Item.Properties().stacksTo(64));
    public static final Item COPPER_DUST = simple("copper_dust", new Item.Properties().stacksTo(64));
    public static final Item MACHINE_CASING = simple("machine_casing", new Item.Properties().stacksTo(64));
    /**
     * Machine block items stack to 1; the connector below stacks to 64.
     */
    public static final BlockItem CRUSHER = blockItem(
            "crusher",
            IndustrializedBlocks.CRUSHER,
            new Item.Properties().stacksTo(1));
    public static final BlockItem ARCANE_FURNACE = blockItem(
            "arcane_furnace",
            IndustrializedBlocks.ARCANE_FURNACE,
            new Item.Properties().stacksTo(1));
    public static final BlockItem ENERGY_BATTERY = blockItem(
            "energy_battery",
            IndustrializedBlocks.ENERGY_BATTERY,
            new Item.Properties().stacksTo(1));
    public static final BlockItem ARCANE_COORDINATOR = blockItem(
            "arcane_coordinator",
            IndustrializedBlocks.ARCANE_COORDINATOR,
            new Item.Properties().stacksTo(1));
    public static final BlockItem UNIVERSAL_ARCANE_CONNECTOR = blockItem(
            "universal_arcane_connector",
            IndustrializedBlocks.UNIVERSAL_ARCANE_CONNECTOR,
            new Item.Properties().stacksTo(64));

    private IndustrializedItems() {
    }

    public static void initialize() {
    }

    /**
     * The order here is the order shown in the creative tab, and the returned list is immutable.
     */
    public static List<ItemLike> creativeItems() {
        return List.of(
                MACHINE_CASING,
                CRUSHER,
                ARCANE_FURNACE,
                ENERGY_BATTERY,
                ARCANE_COORDINATOR,
                UNIVERSAL_ARCANE_CONNECTOR,
                IRON_DUST,
                GOLD_DUST,
                COPPER_DUST);
    }

    private static Item simple(String path, Item.Properties properties) {
        return register(path, Item::new, properties);
    }

    private static BlockItem blockItem(String path, Block block, Item.Properties properties) {
        // The item reuses its block's translation key through useBlockDescriptionPrefix and
        // inherits the block's required feature flags, so it is unavailable whenever the block is.
        return register(
                path,
                configured -> new BlockItem(block, configured.useBlockDescriptionPrefix()),
                properties.requiredFeatures(block.requiredFeatures()));
    }

    private static <T extends Item> T register(
            String path,
            Function<Item.Properties, T> factory,
            Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, PriteNixIndustrializedFabric.id(path));
        T item = factory.apply(properties.setId(key));
        // Block items are added to Item.BY_BLOCK, so a lookup from the block, such as
        // block.asItem(), returns this item.
        if (item instanceof BlockItem blockItem) {
            blockItem.registerBlocks(Item.BY_BLOCK, item);
        }
        return Registry.register(BuiltInRegistries.ITEM, key, item);
    }
}
