// Stand-in for Minecraft's BlockTags: the vanilla block tags the mod names, with their vanilla members declared (not the real code).
package net.minecraft.tags;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> FLOWERS = create("flowers",
            "minecraft:dandelion", "minecraft:poppy", "minecraft:blue_orchid", "minecraft:allium",
            "minecraft:azure_bluet", "minecraft:red_tulip", "minecraft:orange_tulip", "minecraft:white_tulip",
            "minecraft:pink_tulip", "minecraft:oxeye_daisy", "minecraft:cornflower", "minecraft:lily_of_the_valley",
            "minecraft:sunflower", "minecraft:lilac", "minecraft:rose_bush", "minecraft:peony");
    public static final TagKey<Block> REPLACEABLE_BY_TREES = create("replaceable_by_trees",
            "minecraft:short_grass", "minecraft:tall_grass", "minecraft:fern", "minecraft:large_fern",
            "minecraft:dead_bush", "minecraft:vine", "minecraft:glow_lichen", "minecraft:snow", "minecraft:water",
            "minecraft:seagrass", "minecraft:tall_seagrass");

    private BlockTags() {
    }

    /**
     * Members are fixed here and written straight into the registry. Minecraft loads tag members
     * from data-pack JSON, where packs can add to them.
     */
    private static TagKey<Block> create(String name, String... members) {
        TagKey<Block> tag = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        ((MappedRegistry<Block>) BuiltInRegistries.BLOCK).addTagEntries(tag, members);
        return tag;
    }
}
