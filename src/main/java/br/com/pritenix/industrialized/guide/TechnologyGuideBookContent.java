/*
 * Registers the technology guide: the additional content first, then four sections, each with an
 * id, a translation key, an int, a colour-style int and a fixed list of articles. Each article is
 * built by article(), which derives its title and numbered page keys from one path and passes them
 * on to TechnologyGuideBookVisualContent.
 */
package br.com.pritenix.industrialized.guide;

import br.com.pritenix.api.guide.GuideBookArticle;
import br.com.pritenix.api.guide.GuideBookRegistry;
import br.com.pritenix.api.guide.GuideBookSection;
import br.com.pritenix.industrialized.IndustrializedContentIds;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.resources.Identifier;

public final class TechnologyGuideBookContent {
    /**
     * Prefix of every translation key built here; section keys add "section.", article keys add
     * "article.".
     */
    private static final String PREFIX = "guide.arcane_realms_industrialized.technology.";

    private TechnologyGuideBookContent() {
    }

    /**
     * Calls AdditionalGuideBookContent.register before the four registerSection calls, so its
     * entries are registered first.
     */
    public static void register() {
        AdditionalGuideBookContent.register();
        GuideBookRegistry.registerSection(new GuideBookSection(
                id("technology_basics"),
                PREFIX + "section.basics",
                1000,
                0xFF49D2A0,
                List.of(
                        article("overview", 2),
                        article("getting_started", 3),
                        article("energy_sides", 2)
                )
        ));
        GuideBookRegistry.registerSection(new GuideBookSection(
                id("technology_machines"),
                PREFIX + "section.machines",
                1100,
                0xFFFFA24A,
                List.of(
                        article("crusher", 3),
                        article("arcane_furnace", 3),
                        article("energy_battery", 3),
                        article("energizer", 4),
                        article("crystal_growth_chamber", 3),
                        article("production", 7)
                )
        ));
        GuideBookRegistry.registerSection(new GuideBookSection(
                id("technology_automation"),
                PREFIX + "section.automation",
                1200,
                0xFF5FC9FF,
                List.of(
                        article("modules", 3),
                        article("specializations", 4),
                        article("arcane_current", 4),
                        article("arcane_range_relay", 4),
                        article("laser_crafter", 3)
                )
        ));
        GuideBookRegistry.registerSection(new GuideBookSection(
                id("technology_reference"),
                PREFIX + "section.reference",
                1300,
                0xFFC58CFF,
                List.of(
                        article("mana_drill", 4),
                        article("machine_recipes", 7),
                        article("module_recipes", 5),
                        article("processing_recipes", 4)
                )
        ));
    }

    /**
     * For article("overview", 2), pageKeys is
     * "guide.arcane_realms_industrialized.technology.article.overview.page_1" and "...page_2", and
     * the title key ends in "overview.title". A pages value below 1 gives an empty key list,
     * because rangeClosed(1, 0) is empty.
     */
    private static GuideBookArticle article(String path, int pages) {
        // The numbering runs from 1 up to pages inclusive; toList gives an unmodifiable list.
        List<String> pageKeys = IntStream.rangeClosed(1, pages)
                .mapToObj(page -> PREFIX + "article." + path + ".page_" + page)
                .toList();
        // The same path is used for the article id, the title key and both visual-content lookups,
        // so they must match each other.
        return new GuideBookArticle(
                id(path),
                PREFIX + "article." + path + ".title",
                pageKeys,
                TechnologyGuideBookVisualContent.blocks(path, pageKeys),
                TechnologyGuideBookVisualContent.related(path)
        );
    }

    /**
     * Delegates to IndustrializedContentIds.id, which supplies the identifier for section and
     * article ids.
     */
    private static Identifier id(String path) {
        return IndustrializedContentIds.id(path);
    }
}
