/*
 * Maps a bare item path to a fixed GuideBookBlock.Recipe built from hard-coded namespaced
 * identifiers, one switch case per known path. Every case passes the same five-argument shape: an
 * identifier, a nine-entry ingredient list, a second identifier equal to the first, an int that is
 * 1 in all cases but one, and false. Several recipes list another recipe's own output among their
 * ingredients, so the entries form a chain from machine_casing, module_base and
 * specialization_base up to the items built on them. Nothing is cached: each call parses its
 * identifiers and builds a new Recipe and list.
 */
package br.com.pritenix.industrialized.guide;

import br.com.pritenix.api.guide.GuideBookBlock;

import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * Final, with a private constructor and one static method, so it holds no state and every lookup
 * goes through get.
 */
public final class GeneratedGuideRecipes {
    /**
     * Empty and private so no instance can be created; callers use the static get directly.
     */
    private GeneratedGuideRecipes() {
    }

    /**
     * Looks up the recipe for a bare path such as "crusher", matched exactly and case-sensitively
     * against 26 string cases; a namespaced value like "arcane_realms_industrialized:crusher" does
     * not match and falls to the default. In every case the case label equals the path part of the
     * first and third identifiers, and the list always holds nine identifiers. List.of yields an
     * immutable list, and Identifier.parse throws on a malformed identifier string.
     */
    public static GuideBookBlock.Recipe get(String path) {
        // A switch on a String throws NullPointerException when path is null, before any case is
        // tested, so null never reaches the default branch.
        return switch (path) {
            // Entries 0, 2, 6 and 8 are minecraft:air, and the rest mirror left to right: copper
            // at 1 and 7, redstone at 3 and 5, energized amethyst at 4.
            case "arcane_link_crystal" -> new GuideBookBlock.Recipe(
                    Identifier.parse("arcane_realms_industrialized:arcane_link_crystal"),
                    List.of(Identifier.parse("minecraft:air"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:air"), Identifier.parse("minecraft:redstone"), Identifier.parse("arcane_realms:energized_amethyst"), Identifier.parse("minecraft:redstone"), Identifier.parse("minecraft:air"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:air")),
                    Identifier.parse("arcane_realms_industrialized:arcane_link_crystal"),
                    1,
                    false
            );
            // Same layout as arcane_link_crystal with its air slots filled by copper and its
            // copper and redstone replaced by ender eyes at 1 and 7 and ender pearls at 3 and 5.
            case "dimensional_arcane_link_crystal" -> new GuideBookBlock.Recipe(
                    Identifier.parse("arcane_realms_industrialized:dimensional_arcane_link_crystal"),
                    List.of(Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:ender_eye"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:ender_pearl"), Identifier.parse("arcane_realms:energized_amethyst"), Identifier.parse("minecraft:ender_pearl"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:ender_eye"), Identifier.parse("minecraft:copper_ingot")),
                    Identifier.parse("arcane_realms_industrialized:dimensional_arcane_link_crystal"),
                    1,
                    false
            );
            // Uses advanced_machine_casing at entry 4, so this recipe depends on that case, which
            // in turn uses machine_casing.
            case "arcane_range_relay" -> new GuideBookBlock.Recipe(
                    Identifier.parse("arcane_realms_industrialized:arcane_range_relay"),
                    List.of(Identifier.parse("minecraft:copper_ingot"), Identifier.parse("arcane_realms:energized_amethyst"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:repeater"), Identifier.parse("arcane_realms_industrialized:advanced_machine_casing"), Identifier.parse("minecraft:repeater"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:ender_pearl"), Identifier.parse("minecraft:copper_ingot")),
                    Identifier.parse("arcane_realms_industrialized:arcane_range_relay"),
                    1,
                    false
            );
            // Mirrors the link-crystal pattern with copper in all four corners, redstone at 1 and
            // 7, paper at 3 and 5 and energized amethyst in the centre.
            case "arcane_pattern" -> new GuideBookBlock.Recipe(
                    Identifier.parse("arcane_realms_industrialized:arcane_pattern"),
                    List.of(Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:redstone"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:paper"), Identifier.parse("arcane_realms:energized_amethyst"), Identifier.parse("minecraft:paper"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:redstone"), Identifier.parse("minecraft:copper_ingot")),
                    Identifier.parse("arcane_realms_industrialized:arcane_pattern"),
                    1,
                    false
            );
            // The only case whose fourth argument is 4 rather than 1; its centre entry is
            // machine_casing and its amethyst is the plain minecraft:amethyst_shard.
            case "universal_arcane_connector" -> new GuideBookBlock.Recipe(
                    Identifier.parse("arcane_realms_industrialized:universal_arcane_connector"),
                    List.of(Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:amethyst_shard"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:redstone"), Identifier.parse("arcane_realms_industrialized:machine_casing"), Identifier.parse("minecraft:redstone"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:amethyst_shard"), Identifier.parse("minecraft:copper_ingot")),
                    Identifier.parse("arcane_realms_industrialized:universal_arcane_connector"),
                    4,
                    false
            );
            // Copper corners, energized amethyst at entry 1, redstone at 3, 5 and 7, and
            // machine_casing at the centre entry 4.
            case "energy_battery" -> new GuideBookBlock.Recipe(
                    Identifier.parse("arcane_realms_industrialized:energy_battery"),
                    List.of(Identifier.parse("minecraft:copper_ingot"), Identifier.parse("arcane_realms:energized_amethyst"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:redstone"), Identifier.parse("arcane_realms_industrialized:machine_casing"), Identifier.parse("minecraft:redstone"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:redstone"), Identifier.parse("minecraft:copper_ingot")),
                    Identifier.parse("arcane_realms_industrialized:energy_battery"),
                    1,
                    false
            );
            // machine_casing sits at entry 7 here, not the centre; entry 4 is a vanilla piston
            // flanked by polished deepslate at 3 and 5.
            case "crusher" -> new GuideBookBlock.Recipe(
                    Identifier.parse("arcane_realms_industrialized:crusher"),
                    List.of(Identifier.parse("minecraft:copper_ingot"), Identifier.parse("arcane_realms:energized_amethyst"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:polished_deepslate"), Identifier.parse("minecraft:piston"), Identifier.parse("minecraft:polished_deepslate"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("arcane_realms_industrialized:machine_casing"), Identifier.parse("minecraft:copper_ingot")),
                    Identifier.parse("arcane_realms_industrialized:crusher"),
                    1,
                    false
            );
            // Lists machine_casing twice, at entries 3 and 5, around a blast furnace at entry 4;
            // entries 6, 7 and 8 are all copper ingots.
            case "arcane_furnace" -> new GuideBookBlock.Recipe(
                    Identifier.parse("arcane_realms_industrialized:arcane_furnace"),
                    List.of(Identifier.parse("minecraft:copper_ingot"), Identifier.parse("arcane_realms:energized_amethyst"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("arcane_realms_industrialized:machine_casing"), Identifier.parse("minecraft:blast_furnace"), Identifier.parse("arcane_realms_industrialized:machine_casing"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:copper_ingot")),
                    Identifier.parse("arcane_realms_industrialized:arcane_furnace"),
                    1,
                    false
            );
            // Uses block forms, redstone_block at entry 1 and amethyst_block at 3 and 5, with
            // machine_casing at 4 and an ender pearl at 7.
            case "energizer" -> new GuideBookBlock.Recipe(
                    Identifier.parse("arcane_realms_industrialized:energizer"),
                    List.of(Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:redstone_block"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:amethyst_block"), Identifier.parse("arcane_realms_industrialized:machine_casing"), Identifier.parse("minecraft:amethyst_block"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:ender_pearl"), Identifier.parse("minecraft:copper_ingot")),
                    Identifier.parse("arcane_realms_industrialized:energizer"),
                    1,
                    false
            );
            // Energized amethyst appears at both entry 1 and entry 7, with polished deepslate at 3
            // and 5 around machine_casing.
            case "crystal_growth_chamber" -> new GuideBookBlock.Recipe(
                    Identifier.parse("arcane_realms_industrialized:crystal_growth_chamber"),
                    List.of(Identifier.parse("minecraft:copper_ingot"), Identifier.parse("arcane_realms:energized_amethyst"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:polished_deepslate"), Identifier.parse("arcane_realms_industrialized:machine_casing"), Identifier.parse("minecraft:polished_deepslate"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("arcane_realms:energized_amethyst"), Identifier.parse("minecraft:copper_ingot")),
                    Identifier.parse("arcane_realms_industrialized:crystal_growth_chamber"),
                    1,
                    false
            );
            // Made only of minecraft identifiers: iron at 0, 2, 6 and 8, copper at 1, 3, 5 and 7
            // and an amethyst shard at 4, so it needs no other recipe in this switch.
            case "machine_casing" -> new GuideBookBlock.Recipe(
                    Identifier.parse("arcane_realms_industrialized:machine_casing"),
                    List.of(Identifier.parse("minecraft:iron_ingot"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:iron_ingot"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:amethyst_shard"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:iron_ingot"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:iron_ingot")),
                    Identifier.parse("arcane_realms_industrialized:machine_casing"),
                    1,
                    false
            );
            // Wraps machine_casing at entry 4 with energized amethyst at 1, 3, 5 and 7 and
            // polished deepslate in the four corners; arcane_range_relay and laser_crafter both
            // list this output.
            case "advanced_machine_casing" -> new GuideBookBlock.Recipe(
                    Identifier.parse("arcane_realms_industrialized:advanced_machine_casing"),
                    List.of(Identifier.parse("minecraft:polished_deepslate"), Identifier.parse("arcane_realms:energized_amethyst"), Identifier.parse("minecraft:polished_deepslate"), Identifier.parse("arcane_realms:energized_amethyst"), Identifier.parse("arcane_realms_industrialized:machine_casing"), Identifier.parse("arcane_realms:energized_amethyst"), Identifier.parse("minecraft:polished_deepslate"), Identifier.parse("arcane_realms:energized_amethyst"), Identifier.parse("minecraft:polished_deepslate")),
                    Identifier.parse("arcane_realms_industrialized:advanced_machine_casing"),
                    1,
                    false
            );
            // Air sits at entries 1 and 7, unlike arcane_link_crystal where it fills the corners;
            // iron nuggets fill the corners and all ids are minecraft ones.
            case "module_base" -> new GuideBookBlock.Recipe(
                    Identifier.parse("arcane_realms_industrialized:module_base"),
                    List.of(Identifier.parse("minecraft:iron_nugget"), Identifier.parse("minecraft:air"), Identifier.parse("minecraft:iron_nugget"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:amethyst_shard"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:iron_nugget"), Identifier.parse("minecraft:air"), Identifier.parse("minecraft:iron_nugget")),
                    Identifier.parse("arcane_realms_industrialized:module_base"),
                    1,
                    false
            );
            // Same layout as module_base with gold nuggets for iron nuggets and energized amethyst
            // for the amethyst shard at entry 4.
            case "specialization_base" -> new GuideBookBlock.Recipe(
                    Identifier.parse("arcane_realms_industrialized:specialization_base"),
                    List.of(Identifier.parse("minecraft:gold_nugget"), Identifier.parse("minecraft:air"), Identifier.parse("minecraft:gold_nugget"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("arcane_realms:energized_amethyst"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:gold_nugget"), Identifier.parse("minecraft:air"), Identifier.parse("minecraft:gold_nugget")),
                    Identifier.parse("arcane_realms_industrialized:specialization_base"),
                    1,
                    false
            );
            // The only case listing arcane_realms:frost_steel_ingot, at entry 1; glass takes
            // entries 0 and 2 and advanced_machine_casing the centre.
            case "laser_crafter" -> new GuideBookBlock.Recipe(
                    Identifier.parse("arcane_realms_industrialized:laser_crafter"),
                    List.of(Identifier.parse("minecraft:glass"), Identifier.parse("arcane_realms:frost_steel_ingot"), Identifier.parse("minecraft:glass"), Identifier.parse("minecraft:redstone"), Identifier.parse("arcane_realms_industrialized:advanced_machine_casing"), Identifier.parse("minecraft:redstone"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:comparator"), Identifier.parse("minecraft:copper_ingot")),
                    Identifier.parse("arcane_realms_industrialized:laser_crafter"),
                    1,
                    false
            );
            // A chest takes the centre entry 4 and machine_casing moves to entry 7, the same
            // placement as in crusher.
            case "arcane_container" -> new GuideBookBlock.Recipe(
                    Identifier.parse("arcane_realms_industrialized:arcane_container"),
                    List.of(Identifier.parse("minecraft:copper_ingot"), Identifier.parse("arcane_realms:energized_amethyst"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:polished_deepslate"), Identifier.parse("minecraft:chest"), Identifier.parse("minecraft:polished_deepslate"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("arcane_realms_industrialized:machine_casing"), Identifier.parse("minecraft:copper_ingot")),
                    Identifier.parse("arcane_realms_industrialized:arcane_container"),
                    1,
                    false
            );
            // Comparators at entries 3 and 5 around machine_casing, with a crafting table at entry
            // 7.
            case "arcane_storage_terminal" -> new GuideBookBlock.Recipe(
                    Identifier.parse("arcane_realms_industrialized:arcane_storage_terminal"),
                    List.of(Identifier.parse("minecraft:copper_ingot"), Identifier.parse("arcane_realms:energized_amethyst"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:comparator"), Identifier.parse("arcane_realms_industrialized:machine_casing"), Identifier.parse("minecraft:comparator"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:crafting_table"), Identifier.parse("minecraft:copper_ingot")),
                    Identifier.parse("arcane_realms_industrialized:arcane_storage_terminal"),
                    1,
                    false
            );
            // Identical to arcane_storage_terminal except entry 7, which is an ender pearl instead
            // of a crafting table.
            case "arcane_coordinator" -> new GuideBookBlock.Recipe(
                    Identifier.parse("arcane_realms_industrialized:arcane_coordinator"),
                    List.of(Identifier.parse("minecraft:copper_ingot"), Identifier.parse("arcane_realms:energized_amethyst"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:comparator"), Identifier.parse("arcane_realms_industrialized:machine_casing"), Identifier.parse("minecraft:comparator"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:ender_pearl"), Identifier.parse("minecraft:copper_ingot")),
                    Identifier.parse("arcane_realms_industrialized:arcane_coordinator"),
                    1,
                    false
            );
            // Not mirrored: air at 0, 6 and 8, energized amethyst at 1 and 2, deepslate bricks at
            // 3, copper at 5 and iron at 7.
            case "mana_drill" -> new GuideBookBlock.Recipe(
                    Identifier.parse("arcane_realms_industrialized:mana_drill"),
                    List.of(Identifier.parse("minecraft:air"), Identifier.parse("arcane_realms:energized_amethyst"), Identifier.parse("arcane_realms:energized_amethyst"), Identifier.parse("minecraft:deepslate_bricks"), Identifier.parse("arcane_realms_industrialized:machine_casing"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:air"), Identifier.parse("minecraft:iron_ingot"), Identifier.parse("minecraft:air")),
                    Identifier.parse("arcane_realms_industrialized:mana_drill"),
                    1,
                    false
            );
            // Shares one frame with the other specialization cases: iron corners, copper at 3 and
            // 5, energized amethyst at 4 and specialization_base at 7; only entry 1 differs, a
            // sculk sensor here.
            case "ambient_absorption_specialization" -> new GuideBookBlock.Recipe(
                    Identifier.parse("arcane_realms_industrialized:ambient_absorption_specialization"),
                    List.of(Identifier.parse("minecraft:iron_ingot"), Identifier.parse("minecraft:sculk_sensor"), Identifier.parse("minecraft:iron_ingot"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("arcane_realms:energized_amethyst"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:iron_ingot"), Identifier.parse("arcane_realms_industrialized:specialization_base"), Identifier.parse("minecraft:iron_ingot")),
                    Identifier.parse("arcane_realms_industrialized:ambient_absorption_specialization"),
                    1,
                    false
            );
            // Same specialization frame, with a vanilla blast furnace at entry 1.
            case "arcane_blast_furnace_specialization" -> new GuideBookBlock.Recipe(
                    Identifier.parse("arcane_realms_industrialized:arcane_blast_furnace_specialization"),
                    List.of(Identifier.parse("minecraft:iron_ingot"), Identifier.parse("minecraft:blast_furnace"), Identifier.parse("minecraft:iron_ingot"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("arcane_realms:energized_amethyst"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:iron_ingot"), Identifier.parse("arcane_realms_industrialized:specialization_base"), Identifier.parse("minecraft:iron_ingot")),
                    Identifier.parse("arcane_realms_industrialized:arcane_blast_furnace_specialization"),
                    1,
                    false
            );
            // Same specialization frame, with a piston at entry 1.
            case "mineral_beneficiation_specialization" -> new GuideBookBlock.Recipe(
                    Identifier.parse("arcane_realms_industrialized:mineral_beneficiation_specialization"),
                    List.of(Identifier.parse("minecraft:iron_ingot"), Identifier.parse("minecraft:piston"), Identifier.parse("minecraft:iron_ingot"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("arcane_realms:energized_amethyst"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:iron_ingot"), Identifier.parse("arcane_realms_industrialized:specialization_base"), Identifier.parse("minecraft:iron_ingot")),
                    Identifier.parse("arcane_realms_industrialized:mineral_beneficiation_specialization"),
                    1,
                    false
            );
            // Same specialization frame, with a smoker at entry 1.
            case "arcane_culinary_chamber_specialization" -> new GuideBookBlock.Recipe(
                    Identifier.parse("arcane_realms_industrialized:arcane_culinary_chamber_specialization"),
                    List.of(Identifier.parse("minecraft:iron_ingot"), Identifier.parse("minecraft:smoker"), Identifier.parse("minecraft:iron_ingot"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("arcane_realms:energized_amethyst"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:iron_ingot"), Identifier.parse("arcane_realms_industrialized:specialization_base"), Identifier.parse("minecraft:iron_ingot")),
                    Identifier.parse("arcane_realms_industrialized:arcane_culinary_chamber_specialization"),
                    1,
                    false
            );
            // module_base sits at entry 7; redstone fills the four corners and copper takes 1, 3
            // and 5.
            case "acceleration_module" -> new GuideBookBlock.Recipe(
                    Identifier.parse("arcane_realms_industrialized:acceleration_module"),
                    List.of(Identifier.parse("minecraft:redstone"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:redstone"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("arcane_realms:energized_amethyst"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:redstone"), Identifier.parse("arcane_realms_industrialized:module_base"), Identifier.parse("minecraft:redstone")),
                    Identifier.parse("arcane_realms_industrialized:acceleration_module"),
                    1,
                    false
            );
            // Six gold ingots fill every entry except copper at 1, energized amethyst at 4 and
            // module_base at 7.
            case "efficiency_module" -> new GuideBookBlock.Recipe(
                    Identifier.parse("arcane_realms_industrialized:efficiency_module"),
                    List.of(Identifier.parse("minecraft:gold_ingot"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:gold_ingot"), Identifier.parse("minecraft:gold_ingot"), Identifier.parse("arcane_realms:energized_amethyst"), Identifier.parse("minecraft:gold_ingot"), Identifier.parse("minecraft:gold_ingot"), Identifier.parse("arcane_realms_industrialized:module_base"), Identifier.parse("minecraft:gold_ingot")),
                    Identifier.parse("arcane_realms_industrialized:efficiency_module"),
                    1,
                    false
            );
            // Same specialization frame, with an ender eye at entry 1.
            case "core_synthesis_specialization" -> new GuideBookBlock.Recipe(
                    Identifier.parse("arcane_realms_industrialized:core_synthesis_specialization"),
                    List.of(Identifier.parse("minecraft:iron_ingot"), Identifier.parse("minecraft:ender_eye"), Identifier.parse("minecraft:iron_ingot"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("arcane_realms:energized_amethyst"), Identifier.parse("minecraft:copper_ingot"), Identifier.parse("minecraft:iron_ingot"), Identifier.parse("arcane_realms_industrialized:specialization_base"), Identifier.parse("minecraft:iron_ingot")),
                    Identifier.parse("arcane_realms_industrialized:core_synthesis_specialization"),
                    1,
                    false
            );
            // Any unmatched non-null path, including an empty string or a namespaced id, throws
            // IllegalArgumentException carrying the given path, so callers must pass only the 26
            // listed paths.
            default -> throw new IllegalArgumentException("Unknown guide recipe: " + path);
        };
    }
}
