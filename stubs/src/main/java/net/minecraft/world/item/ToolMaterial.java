// Stand-in for Minecraft's ToolMaterial: a tool tier's durability and speed; tools mine the blocks of a mineable tag (not the real code).
package net.minecraft.world.item;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * Only durability and speed here; Minecraft's material also holds the block tag it cannot harvest,
 * an attack damage bonus, an enchantment value and a repair item tag.
 */
public record ToolMaterial(int durability, float speed) {
    public static final ToolMaterial DIAMOND = new ToolMaterial(1561, 8.0F);

    static final TagKey<Block> MINEABLE_WITH_PICKAXE = mineable("pickaxe",
            "minecraft:stone", "minecraft:cobblestone", "minecraft:deepslate", "minecraft:cobbled_deepslate",
            "minecraft:coal_ore", "minecraft:deepslate_coal_ore", "minecraft:iron_ore", "minecraft:deepslate_iron_ore",
            "minecraft:gold_ore", "minecraft:deepslate_gold_ore", "minecraft:nether_gold_ore", "minecraft:copper_ore",
            "minecraft:ancient_debris", "minecraft:obsidian", "minecraft:magma_block", "minecraft:budding_amethyst",
            "minecraft:furnace", "minecraft:hopper", "minecraft:netherrack", "minecraft:andesite", "minecraft:diorite",
            "minecraft:granite", "minecraft:tuff", "minecraft:iron_block", "minecraft:gold_block");
    static final TagKey<Block> MINEABLE_WITH_SHOVEL = mineable("shovel",
            "minecraft:dirt", "minecraft:grass_block", "minecraft:sand", "minecraft:red_sand", "minecraft:gravel",
            "minecraft:clay", "minecraft:coarse_dirt", "minecraft:podzol", "minecraft:mycelium", "minecraft:snow_block",
            "minecraft:snow", "minecraft:powder_snow", "minecraft:soul_sand", "minecraft:soul_soil", "minecraft:mud");

    private static TagKey<Block> mineable(String tool, String... blocks) {
        TagKey<Block> tag = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("mineable/" + tool));
        ((MappedRegistry<Block>) BuiltInRegistries.BLOCK).addTagEntries(tag, blocks);
        return tag;
    }
}
