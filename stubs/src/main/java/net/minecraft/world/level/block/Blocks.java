// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and stand-ins name, registered in BuiltInRegistries.BLOCK (not the real code).
package net.minecraft.world.level.block;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    /** Vanilla blocks whose loot is not the block itself (ores drop raw metal, stone drops cobblestone...). */
    private static final Map<Block, Supplier<Item>> LOOT = new IdentityHashMap<>();

    public static final Block AIR = register("air", AirBlock::new, props().mapColor(MapColor.NONE).noCollision().replaceable());
    public static final Block STONE = register("stone", props().strength(1.5F, 6.0F));
    public static final Block DIRT = register("dirt", props().mapColor(MapColor.DIRT).strength(0.5F));
    public static final Block COBBLESTONE = register("cobblestone", props().strength(2.0F, 6.0F));
    public static final Block DEEPSLATE = register("deepslate", props().mapColor(MapColor.DEEPSLATE).strength(3.0F, 6.0F));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", props().mapColor(MapColor.DEEPSLATE).strength(3.5F, 6.0F));
    public static final Block SAND = register("sand", FallingBlock::new, props().mapColor(MapColor.SAND).strength(0.5F));
    public static final Block GRAVEL = register("gravel", FallingBlock::new, props().strength(0.6F));
    public static final Block COAL_ORE = register("coal_ore", props().strength(3.0F, 3.0F));
    public static final Block IRON_ORE = register("iron_ore", props().strength(3.0F, 3.0F));
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", props().mapColor(MapColor.DEEPSLATE).strength(4.5F, 3.0F));
    public static final Block GOLD_ORE = register("gold_ore", props().strength(3.0F, 3.0F));
    /**
     * Nether gold ore has no LOOT entry, so it drops itself here, unlike Minecraft, which drops
     * gold nuggets.
     */
    public static final Block NETHER_GOLD_ORE = register("nether_gold_ore", props().strength(3.0F, 3.0F));
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", props().strength(30.0F, 1200.0F));
    public static final Block OBSIDIAN = register("obsidian", props().mapColor(MapColor.COLOR_BLACK).strength(50.0F, 1200.0F));
    public static final Block BUDDING_AMETHYST = register("budding_amethyst", props().strength(1.5F));
    public static final Block BARRIER = register("barrier", props().strength(-1.0F, 3600000.0F).noOcclusion());
    /**
     * Chest, crafting table, furnace, hopper, campfires and cauldrons are plain blocks here,
     * without the block entities, menus and behaviour of Minecraft's ChestBlock, FurnaceBlock,
     * HopperBlock and the like.
     */
    public static final Block CHEST = register("chest", props().strength(2.5F).noOcclusion());
    public static final Block CRAFTING_TABLE = register("crafting_table", props().strength(2.5F));
    public static final Block FURNACE = register("furnace", props().strength(3.5F));
    public static final Block HOPPER = register("hopper", props().strength(3.0F, 4.8F).noOcclusion());
    public static final Block TARGET = register("target", props().strength(0.5F));
    public static final Block IRON_BLOCK = register("iron_block", props().strength(5.0F, 6.0F));
    /**
     * Magma, cactus, berry bush and powder snow are plain blocks too, so here nothing hurts, slows
     * or freezes entities as Minecraft's do.
     */
    public static final Block MAGMA_BLOCK = register("magma_block", props().mapColor(MapColor.FIRE).strength(0.5F));
    public static final Block CACTUS = register("cactus", props().strength(0.4F).noOcclusion());
    public static final Block CAMPFIRE = register("campfire", props().strength(2.0F).noOcclusion());
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", props().strength(2.0F).noOcclusion());
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", props().noCollision());
    public static final Block POWDER_SNOW = register("powder_snow", props().strength(0.25F).noCollision());
    public static final Block SNOW = register("snow", SnowLayerBlock::new, props().strength(0.1F).noOcclusion());
    public static final Block CAULDRON = register("cauldron", props().strength(2.0F).noOcclusion());
    public static final Block LAVA_CAULDRON = register("lava_cauldron", props().strength(2.0F).noOcclusion());
    public static final Block WATER = register("water",
            p -> new LiquidBlock(Fluids.WATER, p), props().mapColor(MapColor.WATER).noCollision().replaceable().strength(100.0F));
    public static final Block LAVA = register("lava",
            p -> new LiquidBlock(Fluids.LAVA, p), props().mapColor(MapColor.FIRE).noCollision().replaceable().strength(100.0F));

    static {
        LOOT.put(STONE, () -> Items.COBBLESTONE);
        LOOT.put(DEEPSLATE, () -> Items.COBBLED_DEEPSLATE);
        LOOT.put(COAL_ORE, () -> Items.COAL);
        LOOT.put(IRON_ORE, () -> Items.RAW_IRON);
        LOOT.put(DEEPSLATE_IRON_ORE, () -> Items.RAW_IRON);
        LOOT.put(GOLD_ORE, () -> Items.RAW_GOLD);
        LOOT.put(BUDDING_AMETHYST, () -> Items.AIR);
        LOOT.put(BARRIER, () -> Items.AIR);
    }

    private Blocks() {
    }

    private static BlockBehaviour.Properties props() {
        return BlockBehaviour.Properties.of();
    }

    private static Block register(String name, BlockBehaviour.Properties properties) {
        return register(name, Block::new, properties);
    }

    private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }

    /** The plain loot of a block: its vanilla drop item or its own item (nothing for blocks without an item). */
    static ItemStack dropOf(Block block) {
        Supplier<Item> loot = LOOT.get(block);
        Item item = loot != null ? loot.get() : block.asItem();
        return item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
    }

    /** Silk Touch loot: the block's own item, except blocks that never drop (budding amethyst, barrier). */
    static ItemStack silkDropOf(Block block) {
        Supplier<Item> loot = LOOT.get(block);
        Item item = loot != null && loot.get() == Items.AIR ? Items.AIR : block.asItem();
        return item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
    }

    /** Ores whose drop count Fortune raises (vanilla "ore drops" bonus). */
    static boolean fortuneOre(Block block) {
        return block == COAL_ORE || block == IRON_ORE || block == DEEPSLATE_IRON_ORE || block == GOLD_ORE;
    }

    /** Stand-in: forces class initialisation (registration). */
    public static void bootstrap() {
    }
}
