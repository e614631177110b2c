// Stand-in for Minecraft's Items: the vanilla items the mod names, registered on class init, plus their common (c:) item tags (not the real code).
package net.minecraft.world.item;

import java.util.function.Function;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    /**
     * AIR is a plain BlockItem here; Minecraft registers it as an AirItem.
     */
    public static final Item AIR = registerBlock(Blocks.AIR);
    public static final Item STONE = registerBlock(Blocks.STONE);
    public static final Item DIRT = registerBlock(Blocks.DIRT);
    public static final Item COBBLESTONE = registerBlock(Blocks.COBBLESTONE);
    public static final Item DEEPSLATE = registerBlock(Blocks.DEEPSLATE);
    public static final Item COBBLED_DEEPSLATE = registerBlock(Blocks.COBBLED_DEEPSLATE);
    public static final Item SAND = registerBlock(Blocks.SAND);
    public static final Item GRAVEL = registerBlock(Blocks.GRAVEL);
    public static final Item COAL_ORE = registerBlock(Blocks.COAL_ORE);
    public static final Item IRON_ORE = registerBlock(Blocks.IRON_ORE);
    public static final Item DEEPSLATE_IRON_ORE = registerBlock(Blocks.DEEPSLATE_IRON_ORE);
    public static final Item GOLD_ORE = registerBlock(Blocks.GOLD_ORE);
    public static final Item NETHER_GOLD_ORE = registerBlock(Blocks.NETHER_GOLD_ORE);
    public static final Item ANCIENT_DEBRIS = registerBlock(Blocks.ANCIENT_DEBRIS);
    public static final Item OBSIDIAN = registerBlock(Blocks.OBSIDIAN);
    public static final Item BUDDING_AMETHYST = registerBlock(Blocks.BUDDING_AMETHYST);
    public static final Item BARRIER = registerBlock(Blocks.BARRIER);
    public static final Item CHEST = registerBlock(Blocks.CHEST);
    public static final Item CRAFTING_TABLE = registerBlock(Blocks.CRAFTING_TABLE);
    public static final Item FURNACE = registerBlock(Blocks.FURNACE);
    public static final Item HOPPER = registerBlock(Blocks.HOPPER);
    public static final Item TARGET = registerBlock(Blocks.TARGET);
    public static final Item IRON_BLOCK = registerBlock(Blocks.IRON_BLOCK);
    public static final Item SNOW = registerBlock(Blocks.SNOW);

    public static final Item STICK = register("stick");
    public static final Item FLINT = register("flint");
    public static final Item COAL = register("coal");
    public static final Item REDSTONE = register("redstone");
    public static final Item RAW_IRON = register("raw_iron");
    public static final Item RAW_GOLD = register("raw_gold");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item GOLD_INGOT = register("gold_ingot");
    public static final Item NETHERITE_INGOT = register("netherite_ingot");
    public static final Item BUCKET = register("bucket", new Item.Properties().stacksTo(16));
    public static final Item WATER_BUCKET = register("water_bucket", new Item.Properties().stacksTo(1));
    public static final Item LAVA_BUCKET = register("lava_bucket", new Item.Properties().stacksTo(1));
    public static final Item COMPASS = register("compass");
    public static final Item MAP = register("map");
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe",
            new Item.Properties().pickaxe(ToolMaterial.DIAMOND, 1.0F, -2.8F));
    public static final Item DIAMOND_SHOVEL = register("diamond_shovel",
            new Item.Properties().shovel(ToolMaterial.DIAMOND, 1.5F, -3.0F));

    static {
        // Tag entries are written into the registry when this class loads; in Minecraft, item tags
        // are loaded from data packs, and the c: tags are not vanilla.
        tag("c", "ores/iron", "minecraft:iron_ore", "minecraft:deepslate_iron_ore");
        tag("c", "ores/gold", "minecraft:gold_ore", "minecraft:nether_gold_ore");
        tag("c", "ores/coal", "minecraft:coal_ore");
        tag("c", "ores/netherite_scrap", "minecraft:ancient_debris");
        tag("c", "ores", "#c:ores/iron", "#c:ores/gold", "#c:ores/coal", "#c:ores/netherite_scrap");
        tag("c", "raw_materials/iron", "minecraft:raw_iron");
        tag("c", "raw_materials/gold", "minecraft:raw_gold");
        tag("c", "raw_materials", "#c:raw_materials/iron", "#c:raw_materials/gold");
        tag("c", "ingots/iron", "minecraft:iron_ingot");
        tag("c", "ingots/gold", "minecraft:gold_ingot");
        tag("c", "ingots/netherite", "minecraft:netherite_ingot");
        tag("c", "ingots", "#c:ingots/iron", "#c:ingots/gold", "#c:ingots/netherite");
        tag("c", "dusts/redstone", "minecraft:redstone");
        tag("c", "cobblestones", "minecraft:cobblestone", "minecraft:cobbled_deepslate");
        tag("c", "chests", "minecraft:chest");
        tag("c", "storage_blocks/iron", "minecraft:iron_block");
        tag("minecraft", "coals", "minecraft:coal");
    }

    static {
        // Items named only by the mod's recipe data (no field needed); the arcane_realms ones stand in for the base mod's items.
        for (String name : new String[] {"copper_ore", "deepslate_copper_ore", "deepslate_gold_ore", "raw_copper", "copper_ingot",
                "iron_nugget", "gold_nugget", "amethyst_shard", "amethyst_block", "glass", "paper", "ender_pearl", "ender_eye",
                "piston", "repeater", "comparator", "redstone_block", "polished_deepslate", "deepslate_bricks", "blast_furnace",
                "smoker", "sculk_sensor", "diamond"}) {
            register(name);
        }
        for (String name : new String[] {"energized_amethyst", "frost_steel_ingot", "ice_shard", "amethyst_core", "frozen_core"}) {
            register(Identifier.fromNamespaceAndPath("arcane_realms", name), Item::new, new Item.Properties());
        }
        tag("c", "ores/copper", "minecraft:copper_ore", "minecraft:deepslate_copper_ore");
        tag("c", "ores/gold", "minecraft:deepslate_gold_ore");
        tag("c", "raw_materials/copper", "minecraft:raw_copper");
        tag("c", "ingots/copper", "minecraft:copper_ingot");
    }

    private Items() {
    }

    private static Item registerBlock(Block block) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        return register(id, properties -> new BlockItem(block, properties), new Item.Properties().useBlockDescriptionPrefix());
    }

    private static Item register(String name) {
        return register(name, new Item.Properties());
    }

    private static Item register(String name, Item.Properties properties) {
        return register(Identifier.withDefaultNamespace(name), Item::new, properties);
    }

    private static Item register(Identifier id, Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, id);
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }

    private static void tag(String namespace, String path, String... entries) {
        ((MappedRegistry<Item>) BuiltInRegistries.ITEM)
                .addTagEntries(TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath(namespace, path)), entries);
    }

    /** Stand-in: forces class initialisation (registration). */
    public static void bootstrap() {
    }
}
