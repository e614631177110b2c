/*
 * Registers four guide book sections, each with an id, a title translation key, two numeric
 * arguments and an ordered list of articles. Every translation key starts with PREFIX, and every
 * id lives in the arcane_realms_industrialized namespace.
 */
package br.com.pritenix.industrialized.guide;

import br.com.pritenix.api.guide.GuideBookArticle;
import br.com.pritenix.api.guide.GuideBookRegistry;
import br.com.pritenix.api.guide.GuideBookSection;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.resources.Identifier;

public final class IndustrializedGuideBookContent {
    /**
     * Shared start of every translation key built below.
     */
    private static final String PREFIX = "guide.arcane_realms_industrialized.";

    private IndustrializedGuideBookContent() {
    }

    /**
     * Articles are registered in the order listed within each section.
     */
    public static void register() {
        GuideBookRegistry.registerSection(new GuideBookSection(
                id("industrial_basics"),
                PREFIX + "section.industrial_basics",
                1_000,
                0xFF49_D2A0,
                List.of(
                        article("overview", 2),
                        article("getting_started", 3),
                        article("energy_sides", 2)
                )
        ));
        GuideBookRegistry.registerSection(new GuideBookSection(
                id("industrial_machines"),
                PREFIX + "section.industrial_machines",
                1_100,
                0xFFFF_A24A,
                List.of(
                        article("crusher", 3),
                        article("arcane_furnace", 3),
                        article("energy_battery", 3),
                        article("energizer", 4)
                )
        ));
        GuideBookRegistry.registerSection(new GuideBookSection(
                id("industrial_automation"),
                PREFIX + "section.industrial_automation",
                1_200,
                0xFF5F_C9FF,
                List.of(
                        article("modules", 3),
                        article("specializations", 4),
                        article("arcane_current", 4)
                )
        ));
        GuideBookRegistry.registerSection(new GuideBookSection(
                id("industrial_reference"),
                PREFIX + "section.industrial_reference",
                1_300,
                0xFFC5_8CFF,
                List.of(
                        article("mana_drill", 4),
                        article("machine_recipes", 5),
                        article("module_recipes", 3),
                        article("processing_recipes", 4)
                )
        ));
    }

    /**
     * Builds one title key and one page key for each number from 1 to pages, inclusive.
     * article("overview", 2) gives guide.arcane_realms_industrialized.article.overview.title plus
     * keys ending page_1 and page_2. The article id reuses path, so each path is both the id and
     * part of the keys.
     */
    private static GuideBookArticle article(String path, int pages) {
        return new GuideBookArticle(
                id(path),
                PREFIX + "article." + path + ".title",
                IntStream.rangeClosed(1, pages)
                        .mapToObj(page -> PREFIX + "article." + path + ".page_" + page)
                        .toList()
        );
    }

    /**
     * Every section and article id uses this namespace with the given path.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("arcane_realms_industrialized", path);
    }
}
