/*
 * Maps a guide article key to the blocks drawn for that article and to the three articles linked
 * from it. blocks first builds article-specific flows, spell entries or text notes in a switch,
 * taking body entries from the caller's pages list by fixed position. It then appends recipe
 * previews from GeneratedGuideRecipes, two charts or a step list for some articles, and returns an
 * unmodifiable copy. related does not depend on blocks or pages, and returns a fixed trio of
 * identifiers for each article, with a fallback trio for any other key. Both methods build
 * identifiers through id, and the class keeps no mutable state, so calls can come in any order.
 */
package br.com.pritenix.industrialized.guide;

import br.com.pritenix.api.guide.GuideBookBlock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * Holds only static lookups and cannot be instantiated; both entry points are package-private, so
 * only code in this package can call them.
 */
final class TechnologyGuideBookVisualContent {
    /**
     * Start of every translation key built as PREFIX plus a suffix; for example, PREFIX +
     * "processing" gives screen.arcane_realms_industrialized.guide.processing. The Meter keys
     * further down write this text out in full, so a change to PREFIX does not reach them.
     */
    private static final String PREFIX = "screen.arcane_realms_industrialized.guide.";

    private TechnologyGuideBookVisualContent() {}

    /**
     * Returns the ordered blocks for article, or an empty list when the key matches no case. Each
     * case reads pages at fixed indices, so pages must hold at least that many entries, or
     * List.get throws IndexOutOfBoundsException. For example, production reads indices 0 to 6 and
     * needs seven entries, while overview needs two. Extra entries are ignored, except in the two
     * recipe-notes articles, which use every page.
     */
    static List<GuideBookBlock> blocks(String article, List<String> pages) {
        // Mutable working list. The switch adds the article's own blocks first, and the checks
        // after the switch append to the same list, so those extras always come after the switch's
        // blocks.
        final List<GuideBookBlock> blocks = new ArrayList<>();
        switch (article) {
            // Built mostly through the id helper, so these identifiers sit in
            // arcane_realms_industrialized; hopper, chest and stone are the exceptions and are
            // parsed with the minecraft namespace. No check after the switch names production, so
            // these seven flows make up the whole article.
            case "production" -> {
                blocks.add(new GuideBookBlock.Flow(PREFIX + "processing", pages.get(0), List.of(
                        id("alloy_furnace"), id("steel_ingot"), id("rose_gold_ingot")), true));
                blocks.add(new GuideBookBlock.Flow(PREFIX + "processing", pages.get(1), List.of(
                        id("mechanical_press"), id("plate_mold"), id("steel_plate"), id("copper_wire")), true));
                blocks.add(new GuideBookBlock.Flow(PREFIX + "connections", pages.get(2), List.of(
                        Identifier.parse("minecraft:hopper"), id("mechanical_press"), Identifier.parse("minecraft:chest")), true));
                blocks.add(new GuideBookBlock.Flow(PREFIX + "assembly", pages.get(3), List.of(
                        id("automaton_assembly_bench"), id("automaton_chassis"), id("arcane_controller"), id("cargo_automaton_kit")), true));
                blocks.add(new GuideBookBlock.Flow(PREFIX + "machine", pages.get(4), List.of(
                        id("automaton_base"), id("collector_automaton_kit"), id("excavator_automaton_kit"), id("laser_automaton_kit")), false));
                // laser_automaton_kit and automaton_base also appear in the index 4 flow, so the
                // same identifiers can recur across flows of one article.
                blocks.add(new GuideBookBlock.Flow(PREFIX + "processing", pages.get(5), List.of(
                        id("laser_automaton_kit"), Identifier.parse("minecraft:stone"), id("automaton_base")), true));
                blocks.add(new GuideBookBlock.Flow(PREFIX + "specialization", pages.get(6), List.of(
                        id("automaton_battery_module"), id("automaton_servo_module"), id("automaton_fortune_module"),
                        id("automaton_silk_touch_module"), id("automaton_fluid_module")), false));
            }
            // Reads indices 0 and 1 only. The second flow lists five identifiers and repeats
            // crusher, arcane_furnace and energy_battery from the catalog flow. Nothing is
            // appended for overview after the switch.
            case "overview" -> {
                // Identifiers here are parsed from the full namespace string rather than built
                // with id, which gives the same values.
                blocks.add(new GuideBookBlock.Flow(PREFIX + "catalog", pages.get(0), List.of(
                        Identifier.parse("arcane_realms_industrialized:crusher"),
                        Identifier.parse("arcane_realms_industrialized:arcane_furnace"),
                        Identifier.parse("arcane_realms_industrialized:energy_battery"),
                        Identifier.parse("arcane_realms_industrialized:mana_drill")), false));
                blocks.add(new GuideBookBlock.Flow(PREFIX + "route", pages.get(1), List.of(
                        Identifier.parse("arcane_realms_industrialized:machine_casing"),
                        Identifier.parse("arcane_realms_industrialized:energy_battery"),
                        Identifier.parse("arcane_realms_industrialized:crusher"),
                        Identifier.parse("arcane_realms_industrialized:arcane_furnace"),
                        Identifier.parse("arcane_realms_industrialized:arcane_coordinator")), true));
            }
            // Reads three pages. After the switch this article also gets three recipe previews, in
            // the order machine_casing, energy_battery, ambient_absorption_specialization, placed
            // after these three flows.
            case "getting_started" -> {
                // energized_amethyst is parsed in the arcane_realms namespace, not
                // arcane_realms_industrialized.
                blocks.add(new GuideBookBlock.Flow(PREFIX + "materials", pages.get(0), List.of(
                        Identifier.parse("arcane_realms:energized_amethyst")), false));
                blocks.add(new GuideBookBlock.Flow(PREFIX + "assembly", pages.get(1), List.of(
                        Identifier.parse("arcane_realms_industrialized:machine_casing"),
                        Identifier.parse("arcane_realms_industrialized:energy_battery"),
                        Identifier.parse("arcane_realms_industrialized:crusher")), false));
                blocks.add(new GuideBookBlock.Flow(PREFIX + "power", pages.get(2), List.of(
                        Identifier.parse("arcane_realms_industrialized:ambient_absorption_specialization"),
                        Identifier.parse("arcane_realms_industrialized:energy_battery")), false));
            }
            // Builds two flows. The four-step diagnosis block appended after the switch closes
            // this article, and arcane_current gets the identical block.
            case "energy_sides" -> {
                blocks.add(new GuideBookBlock.Flow(PREFIX + "power", pages.get(0), List.of(
                        Identifier.parse("arcane_realms_industrialized:crusher"),
                        Identifier.parse("arcane_realms_industrialized:arcane_furnace"),
                        Identifier.parse("arcane_realms_industrialized:energy_battery"),
                        Identifier.parse("arcane_realms_industrialized:energizer")), false));
                blocks.add(new GuideBookBlock.Flow(PREFIX + "connections", pages.get(1), List.of(
                        Identifier.parse("minecraft:hopper"),
                        Identifier.parse("arcane_realms_industrialized:universal_arcane_connector")), false));
            }
            // Reads three pages. A crusher recipe preview follows these flows, and
            // processing_recipes repeats the same four-item processing flow at its index 0.
            case "crusher" -> {
                blocks.add(new GuideBookBlock.Flow(PREFIX + "machine", pages.get(0),
                        List.of(Identifier.parse("arcane_realms_industrialized:crusher")), false));
                blocks.add(new GuideBookBlock.Flow(PREFIX + "processing", pages.get(1), List.of(
                        Identifier.parse("minecraft:stone"),
                        Identifier.parse("minecraft:cobblestone"),
                        Identifier.parse("minecraft:gravel"),
                        Identifier.parse("minecraft:sand")), true));
                blocks.add(new GuideBookBlock.Flow(PREFIX + "specialization", pages.get(2), List.of(
                        Identifier.parse("arcane_realms_industrialized:mineral_beneficiation_specialization"),
                        Identifier.parse("arcane_realms_industrialized:copper_dust"),
                        Identifier.parse("minecraft:amethyst_shard"),
                        Identifier.parse("minecraft:gold_nugget")), false));
            }
            // Reads three pages, then receives the arcane_furnace recipe preview after the switch.
            // The two specialization identifiers here also appear in the specializations catalog
            // flow.
            case "arcane_furnace" -> {
                blocks.add(new GuideBookBlock.Flow(PREFIX + "machine", pages.get(0),
                        List.of(Identifier.parse("arcane_realms_industrialized:arcane_furnace")), false));
                blocks.add(new GuideBookBlock.Flow(PREFIX + "specialization", pages.get(1), List.of(
                        Identifier.parse("arcane_realms_industrialized:arcane_blast_furnace_specialization"),
                        Identifier.parse("arcane_realms_industrialized:arcane_culinary_chamber_specialization")), false));
                blocks.add(new GuideBookBlock.Flow(PREFIX + "connections", pages.get(2), List.of(
                        Identifier.parse("minecraft:hopper"),
                        Identifier.parse("arcane_realms_industrialized:arcane_furnace"),
                        Identifier.parse("minecraft:chest")), true));
            }
            // energy_battery and modules both show the same two module identifiers under the
            // modules key, at index 2 here and index 0 there.
            case "energy_battery" -> {
                blocks.add(new GuideBookBlock.Flow(PREFIX + "machine", pages.get(0),
                        List.of(Identifier.parse("arcane_realms_industrialized:energy_battery")), false));
                blocks.add(new GuideBookBlock.Flow(PREFIX + "power", pages.get(1),
                        List.of(Identifier.parse("arcane_realms_industrialized:ambient_absorption_specialization")), false));
                blocks.add(new GuideBookBlock.Flow(PREFIX + "modules", pages.get(2), List.of(
                        Identifier.parse("arcane_realms_industrialized:acceleration_module"),
                        Identifier.parse("arcane_realms_industrialized:efficiency_module")), false));
            }
            // Reads indices 0 to 3, so pages needs four entries. Its energizer recipe preview is
            // appended after the switch.
            case "energizer" -> {
                blocks.add(new GuideBookBlock.Flow(PREFIX + "machine", pages.get(0),
                        List.of(Identifier.parse("arcane_realms_industrialized:energizer")), false));
                blocks.add(new GuideBookBlock.Flow(PREFIX + "processing", pages.get(1), List.of(
                        Identifier.parse("minecraft:amethyst_shard"),
                        Identifier.parse("arcane_realms:energized_amethyst")), true));
                blocks.add(new GuideBookBlock.Flow(PREFIX + "materials", pages.get(2), List.of(
                        Identifier.parse("arcane_realms:ice_shard"),
                        Identifier.parse("minecraft:coal"),
                        Identifier.parse("minecraft:iron_ingot"),
                        Identifier.parse("arcane_realms:frost_steel_ingot")), false));
                blocks.add(new GuideBookBlock.Flow(PREFIX + "specialization", pages.get(3), List.of(
                        Identifier.parse("arcane_realms_industrialized:core_synthesis_specialization"),
                        Identifier.parse("arcane_realms:amethyst_core"),
                        Identifier.parse("arcane_realms:frozen_core")), false));
            }
            // budding_amethyst appears in both the assembly flow and the processing flow. The
            // connections flow at index 2 shows only the chamber itself.
            case "crystal_growth_chamber" -> {
                blocks.add(new GuideBookBlock.Flow(PREFIX + "assembly", pages.get(0), List.of(
                        Identifier.parse("minecraft:amethyst_block"),
                        Identifier.parse("minecraft:budding_amethyst"),
                        Identifier.parse("arcane_realms_industrialized:crystal_growth_chamber")), true));
                blocks.add(new GuideBookBlock.Flow(PREFIX + "processing", pages.get(1), List.of(
                        Identifier.parse("minecraft:budding_amethyst"),
                        Identifier.parse("minecraft:amethyst_shard")), true));
                blocks.add(new GuideBookBlock.Flow(PREFIX + "connections", pages.get(2),
                        List.of(Identifier.parse("arcane_realms_industrialized:crystal_growth_chamber")), false));
            }
            // Three flows from pages 0 to 2. The two Meter charts appended after the switch come
            // after them, so the charts are the last blocks of this article.
            case "modules" -> {
                blocks.add(new GuideBookBlock.Flow(PREFIX + "modules", pages.get(0), List.of(
                        Identifier.parse("arcane_realms_industrialized:acceleration_module"),
                        Identifier.parse("arcane_realms_industrialized:efficiency_module")), false));
                blocks.add(new GuideBookBlock.Flow(PREFIX + "speed", pages.get(1),
                        List.of(Identifier.parse("arcane_realms_industrialized:acceleration_module")), false));
                blocks.add(new GuideBookBlock.Flow(PREFIX + "efficiency", pages.get(2),
                        List.of(Identifier.parse("arcane_realms_industrialized:efficiency_module")), false));
            }
            // Reads four pages. No preview, chart or step list is appended for specializations, so
            // these four flows are the whole article.
            case "specializations" -> {
                blocks.add(new GuideBookBlock.Flow(PREFIX + "specialization", pages.get(0),
                        List.of(Identifier.parse("arcane_realms_industrialized:specialization_base")), false));
                blocks.add(new GuideBookBlock.Flow(PREFIX + "catalog", pages.get(1), List.of(
                        Identifier.parse("arcane_realms_industrialized:mineral_beneficiation_specialization"),
                        Identifier.parse("arcane_realms_industrialized:arcane_blast_furnace_specialization"),
                        Identifier.parse("arcane_realms_industrialized:arcane_culinary_chamber_specialization")), false));
                blocks.add(new GuideBookBlock.Flow(PREFIX + "power", pages.get(2), List.of(
                        Identifier.parse("arcane_realms_industrialized:energy_battery"),
                        Identifier.parse("arcane_realms_industrialized:ambient_absorption_specialization")), false));
                blocks.add(new GuideBookBlock.Flow(PREFIX + "processing", pages.get(3), List.of(
                        Identifier.parse("arcane_realms_industrialized:energizer"),
                        Identifier.parse("arcane_realms_industrialized:core_synthesis_specialization")), false));
            }
            // Reads four pages. The shared diagnosis steps appended later follow the diagnosis
            // flow at index 3, so that key names two blocks in this article.
            case "arcane_current" -> {
                blocks.add(new GuideBookBlock.Flow(PREFIX + "machine", pages.get(0),
                        List.of(Identifier.parse("arcane_realms_industrialized:arcane_coordinator")), false));
                blocks.add(new GuideBookBlock.Flow(PREFIX + "connections", pages.get(1), List.of(
                        Identifier.parse("arcane_realms_industrialized:universal_arcane_connector"),
                        Identifier.parse("minecraft:chest"),
                        Identifier.parse("minecraft:water_bucket")), false));
                blocks.add(new GuideBookBlock.Flow(PREFIX + "configuration", pages.get(2), List.of(
                        Identifier.parse("arcane_realms_industrialized:arcane_coordinator"),
                        Identifier.parse("arcane_realms_industrialized:universal_arcane_connector")), false));
                blocks.add(new GuideBookBlock.Flow(PREFIX + "diagnosis", pages.get(3), List.of(
                        Identifier.parse("arcane_realms_industrialized:energy_battery"),
                        Identifier.parse("arcane_realms_industrialized:crusher")), false));
            }
            // Two flows share the connections key, at indices 0 and 3, with different identifiers,
            // so a title key does not single out one block.
            case "arcane_range_relay" -> {
                blocks.add(new GuideBookBlock.Flow(PREFIX + "connections", pages.get(0), List.of(
                        Identifier.parse("arcane_realms_industrialized:arcane_range_relay"),
                        Identifier.parse("arcane_realms_industrialized:arcane_coordinator"),
                        Identifier.parse("arcane_realms_industrialized:arcane_storage_terminal")), false));
                blocks.add(new GuideBookBlock.Flow(PREFIX + "binding", pages.get(1), List.of(
                        Identifier.parse("arcane_realms_industrialized:arcane_link_crystal"),
                        Identifier.parse("arcane_realms_industrialized:arcane_range_relay")), false));
                blocks.add(new GuideBookBlock.Flow(PREFIX + "power", pages.get(2), List.of(
                        Identifier.parse("arcane_realms_industrialized:arcane_link_crystal"),
                        Identifier.parse("arcane_realms_industrialized:dimensional_arcane_link_crystal")), false));
                blocks.add(new GuideBookBlock.Flow(PREFIX + "connections", pages.get(3), List.of(
                        Identifier.parse("arcane_realms_industrialized:energy_battery"),
                        Identifier.parse("arcane_realms_industrialized:arcane_range_relay")), true));
            }
            // Reads three pages. After the switch, the laser_crafter recipe preview and then a
            // three-step pattern list are appended, in that order.
            case "laser_crafter" -> {
                blocks.add(new GuideBookBlock.Flow(PREFIX + "assembly", pages.get(0), List.of(
                        Identifier.parse("arcane_realms_industrialized:arcane_storage_terminal"),
                        Identifier.parse("arcane_realms_industrialized:arcane_container"),
                        Identifier.parse("arcane_realms_industrialized:laser_crafter")), false));
                blocks.add(new GuideBookBlock.Flow(PREFIX + "patterns", pages.get(1), List.of(
                        Identifier.parse("arcane_realms_industrialized:arcane_pattern"),
                        Identifier.parse("arcane_realms_industrialized:laser_crafter")), true));
                blocks.add(new GuideBookBlock.Flow(PREFIX + "speed", pages.get(2),
                        List.of(Identifier.parse("arcane_realms_industrialized:acceleration_module")), false));
            }
            // The only case that produces Spell blocks, which take pages 2 and 3. Both flows show
            // the same single identifier under different keys, and a mana_drill recipe preview
            // follows after the switch.
            case "mana_drill" -> {
                blocks.add(new GuideBookBlock.Flow(PREFIX + "machine", pages.get(0),
                        List.of(Identifier.parse("arcane_realms_industrialized:mana_drill")), false));
                blocks.add(new GuideBookBlock.Flow(PREFIX + "selection", pages.get(1),
                        List.of(Identifier.parse("arcane_realms_industrialized:mana_drill")), false));
                // The spell identifier comes from id, so spell keys use the
                // arcane_realms_industrialized namespace like the item identifiers.
                blocks.add(new GuideBookBlock.Spell(id("channeled_drilling"), pages.get(2)));
                blocks.add(new GuideBookBlock.Spell(id("resonance_cataclysm"), pages.get(3)));
            }
            // Gives the same result as four separate adds. List.of evaluates all four pages.get
            // calls before addAll runs, so a short pages list fails before anything is added.
            case "processing_recipes" -> blocks.addAll(List.of(
                    new GuideBookBlock.Flow(PREFIX + "processing", pages.get(0), List.of(
                            Identifier.parse("minecraft:stone"),
                            Identifier.parse("minecraft:cobblestone"),
                            Identifier.parse("minecraft:gravel"),
                            Identifier.parse("minecraft:sand")), true),
                    new GuideBookBlock.Flow(PREFIX + "processing", pages.get(1), List.of(
                            Identifier.parse("minecraft:raw_iron"),
                            Identifier.parse("arcane_realms_industrialized:iron_dust")), true),
                    new GuideBookBlock.Flow(PREFIX + "processing", pages.get(2), List.of(
                            Identifier.parse("arcane_realms_industrialized:iron_dust"),
                            Identifier.parse("minecraft:iron_ingot")), true),
                    new GuideBookBlock.Flow(PREFIX + "processing", pages.get(3), List.of(
                            Identifier.parse("arcane_realms_industrialized:energizer"),
                            Identifier.parse("arcane_realms:energized_amethyst"),
                            Identifier.parse("arcane_realms:frost_steel_ingot"),
                            Identifier.parse("arcane_realms:amethyst_core"),
                            Identifier.parse("arcane_realms:frozen_core")), false)));
            // Both keys share this branch, which turns each page into a Text block under the
            // recipe_notes key. An empty pages list is allowed here and yields no Text, leaving
            // only the previews appended below.
            case "machine_recipes", "module_recipes" -> {
                for (final String page : pages) {
                    blocks.add(new GuideBookBlock.Text(PREFIX + "recipe_notes", page));
                }
            }
            // An unknown key returns an immutable empty list at once, skipping every append after
            // the switch, so a misspelled article gives no error.
            default -> {
                return List.of();
            }
        }
        // Append the generated recipe previews shown by each article
        if (article.equals("machine_recipes")) {
            // Seventeen previews in alphabetical order of name, placed after all recipe_notes Text
            // blocks.
            blocks.add(GeneratedGuideRecipes.get("advanced_machine_casing"));
            blocks.add(GeneratedGuideRecipes.get("arcane_container"));
            blocks.add(GeneratedGuideRecipes.get("arcane_coordinator"));
            blocks.add(GeneratedGuideRecipes.get("arcane_furnace"));
            blocks.add(GeneratedGuideRecipes.get("arcane_link_crystal"));
            blocks.add(GeneratedGuideRecipes.get("arcane_pattern"));
            blocks.add(GeneratedGuideRecipes.get("arcane_range_relay"));
            blocks.add(GeneratedGuideRecipes.get("arcane_storage_terminal"));
            blocks.add(GeneratedGuideRecipes.get("crusher"));
            blocks.add(GeneratedGuideRecipes.get("crystal_growth_chamber"));
            blocks.add(GeneratedGuideRecipes.get("dimensional_arcane_link_crystal"));
            blocks.add(GeneratedGuideRecipes.get("energizer"));
            blocks.add(GeneratedGuideRecipes.get("energy_battery"));
            blocks.add(GeneratedGuideRecipes.get("laser_crafter"));
            blocks.add(GeneratedGuideRecipes.get("machine_casing"));
            blocks.add(GeneratedGuideRecipes.get("mana_drill"));
            blocks.add(GeneratedGuideRecipes.get("universal_arcane_connector"));
        }
        if (article.equals("module_recipes")) {
            // Nine previews, also alphabetical by name, after the module_recipes Text blocks.
            blocks.add(GeneratedGuideRecipes.get("acceleration_module"));
            blocks.add(GeneratedGuideRecipes.get("ambient_absorption_specialization"));
            blocks.add(GeneratedGuideRecipes.get("arcane_blast_furnace_specialization"));
            blocks.add(GeneratedGuideRecipes.get("arcane_culinary_chamber_specialization"));
            blocks.add(GeneratedGuideRecipes.get("core_synthesis_specialization"));
            blocks.add(GeneratedGuideRecipes.get("efficiency_module"));
            blocks.add(GeneratedGuideRecipes.get("mineral_beneficiation_specialization"));
            blocks.add(GeneratedGuideRecipes.get("module_base"));
            blocks.add(GeneratedGuideRecipes.get("specialization_base"));
        }
        // Single-article previews. Each check matches one key, and getting_started uses three
        // lines, so its previews keep this order.
        if (article.equals("getting_started")) blocks.add(GeneratedGuideRecipes.get("machine_casing"));
        if (article.equals("getting_started")) blocks.add(GeneratedGuideRecipes.get("energy_battery"));
        if (article.equals("getting_started")) blocks.add(GeneratedGuideRecipes.get("ambient_absorption_specialization"));
        if (article.equals("crusher")) blocks.add(GeneratedGuideRecipes.get("crusher"));
        if (article.equals("arcane_furnace")) blocks.add(GeneratedGuideRecipes.get("arcane_furnace"));
        if (article.equals("energy_battery")) blocks.add(GeneratedGuideRecipes.get("energy_battery"));
        if (article.equals("energizer")) blocks.add(GeneratedGuideRecipes.get("energizer"));
        if (article.equals("crystal_growth_chamber")) blocks.add(GeneratedGuideRecipes.get("crystal_growth_chamber"));
        if (article.equals("arcane_range_relay")) blocks.add(GeneratedGuideRecipes.get("arcane_range_relay"));
        if (article.equals("laser_crafter")) blocks.add(GeneratedGuideRecipes.get("laser_crafter"));
        if (article.equals("mana_drill")) blocks.add(GeneratedGuideRecipes.get("mana_drill"));
        // Appends two Meter charts, for the modules article only.
        if (article.equals("modules")) {
            // Every Reading in this chart has 100 as its third argument, and the second arguments
            // drop from 100 to 20 across the count_0, count_1, count_3 and count_5 labels.
            blocks.add(new GuideBookBlock.Meter("screen.arcane_realms_industrialized.guide.duration_chart",
                    "screen.arcane_realms_industrialized.guide.chart_body",
                    List.of(new GuideBookBlock.Reading("screen.arcane_realms_industrialized.guide.count_0", 100, 100),
                            new GuideBookBlock.Reading("screen.arcane_realms_industrialized.guide.count_1", 80, 100),
                            new GuideBookBlock.Reading("screen.arcane_realms_industrialized.guide.count_3", 46, 100),
                            new GuideBookBlock.Reading("screen.arcane_realms_industrialized.guide.count_5", 20, 100))));
            // Every Reading in this chart has 225 as its third argument, and the second arguments
            // rise from 100 to 225, so the count_5 reading matches it.
            blocks.add(new GuideBookBlock.Meter("screen.arcane_realms_industrialized.guide.cost_chart",
                    "screen.arcane_realms_industrialized.guide.chart_cost_body",
                    List.of(new GuideBookBlock.Reading("screen.arcane_realms_industrialized.guide.count_0", 100, 225),
                            new GuideBookBlock.Reading("screen.arcane_realms_industrialized.guide.count_1", 112, 225),
                            new GuideBookBlock.Reading("screen.arcane_realms_industrialized.guide.count_3", 150, 225),
                            new GuideBookBlock.Reading("screen.arcane_realms_industrialized.guide.count_5", 225, 225))));
        }
        // energy_sides and arcane_current get the same Steps block, built from the same four check
        // keys in the same order.
        if (article.equals("energy_sides") || article.equals("arcane_current")) {
            blocks.add(new GuideBookBlock.Steps(PREFIX + "diagnosis", PREFIX + "diagnosis_body", List.of(
                    PREFIX + "check_loaded", PREFIX + "check_face",
                    PREFIX + "check_filter", PREFIX + "check_space")));
        }
        // Three pattern step keys. They follow laser_crafter's recipe preview because that check
        // runs earlier.
        if (article.equals("laser_crafter")) {
            blocks.add(new GuideBookBlock.Steps(PREFIX + "patterns", PREFIX + "pattern_body", List.of(
                    PREFIX + "pattern_record", PREFIX + "pattern_insert", PREFIX + "pattern_request")));
        }
        // Returns an unmodifiable copy that callers cannot change. List.copyOf throws
        // NullPointerException on a null element, so every GeneratedGuideRecipes.get result added
        // above has to be non-null.
        return List.copyOf(blocks);
    }

    /**
     * Returns three linked article identifiers for article, without using pages or blocks. Every
     * branch, including the default, yields exactly three, so unlike blocks an unknown key still
     * gets links.
     */
    static List<Identifier> related(String article) {
        return switch (article) {
            case "overview" -> List.of(id("getting_started"), id("machine_recipes"), id("modules"));
            case "production" -> List.of(id("energy_battery"), id("arcane_current"), id("getting_started"));
            case "getting_started" -> List.of(id("energy_battery"), id("crusher"), id("energy_sides"));
            case "energy_sides" -> List.of(id("energy_battery"), id("arcane_current"), id("getting_started"));
            // Grouped keys share one list; for example, modules and specializations both link to
            // module_recipes, energy_sides and processing_recipes.
            case "modules", "specializations" -> List.of(id("module_recipes"), id("energy_sides"), id("processing_recipes"));
            case "arcane_current" -> List.of(id("energy_sides"), id("arcane_range_relay"), id("laser_crafter"));
            case "arcane_range_relay", "laser_crafter" -> List.of(id("arcane_current"), id("machine_recipes"), id("energy_sides"));
            case "machine_recipes" -> List.of(id("getting_started"), id("module_recipes"), id("processing_recipes"));
            case "module_recipes" -> List.of(id("modules"), id("specializations"), id("machine_recipes"));
            case "processing_recipes" -> List.of(id("crusher"), id("arcane_furnace"), id("energizer"));
            // The only branch linking outside arcane_realms_industrialized: two of its three
            // targets are parsed in the arcane_realms namespace.
            case "mana_drill" -> List.of(id("machine_recipes"),
                    Identifier.parse("arcane_realms:pickaxe_techniques"),
                    Identifier.parse("arcane_realms:mastery"));
            // Fallback for every key without its own branch. This includes crusher,
            // arcane_furnace, energy_battery, energizer and crystal_growth_chamber, which have
            // blocks but no case here.
            default -> List.of(id("machine_recipes"), id("modules"), id("energy_sides"));
        };
    }

    /**
     * Adds the arcane_realms_industrialized namespace to path. For example, id("crusher") equals
     * Identifier.parse("arcane_realms_industrialized:crusher") used elsewhere, so the two forms
     * can be mixed freely.
     */
    private static Identifier id(String path) {
        return Identifier.parse("arcane_realms_industrialized:" + path);
    }
}
