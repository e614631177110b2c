/*
 * Builds a fixed set of guide book content and hands it to the shared GuideBookRegistry in one
 * call. register creates one section holding three articles, on the storage container, the storage
 * terminal and external connections, all in the arcane_realms_industrialized namespace. Each
 * article pairs translation keys for its title and paragraphs with three blocks: a Flow block
 * listing item identifiers, a Text block under a shared details heading, and a recipe block
 * fetched from GeneratedGuideRecipes. The last list of each article points to another article in
 * the section, so the three link to one another in a loop.
 */
package br.com.pritenix.industrialized.guide;

import br.com.pritenix.api.guide.GuideBookArticle;
import br.com.pritenix.api.guide.GuideBookBlock;
import br.com.pritenix.api.guide.GuideBookRegistry;
import br.com.pritenix.api.guide.GuideBookSection;

import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * Static holder with no fields. register is its only entry point, and the class keeps no reference
 * to the section it builds.
 */
public final class AdditionalGuideBookContent {
    /**
     * Private, so the class is never instantiated and all use goes through the static register
     * method.
     */
    private AdditionalGuideBookContent() {}

    /**
     * Builds the whole section tree from constructors and List.of, then passes it once to
     * GuideBookRegistry.registerSection. Java evaluates every argument when this method runs,
     * including each GeneratedGuideRecipes.get call. The recipe block an article holds is
     * therefore whatever that lookup returned at call time. List.of gives lists that cannot be
     * modified and that reject null elements. A null from GeneratedGuideRecipes.get would throw a
     * NullPointerException here, during registration, and no section would be registered.
     */
    public static void register() {
        // The related-article links form a cycle: storage_container points to storage_terminal,
        // storage_terminal to external_connections, and external_connections back to
        // storage_container. Each target is therefore an article in this same section. Each Flow
        // block reuses its article's title and use keys, and each Text block reuses its limits
        // key. Renaming one of those translation keys means changing two places in the same
        // article. The external connections flow also lists minecraft:water_bucket, a vanilla
        // identifier outside this namespace.
        GuideBookRegistry.registerSection(new GuideBookSection(
                Identifier.parse("arcane_realms_industrialized:additional_guidance"),
                "screen.arcane_realms_industrialized.guide_supplement.section",
                1400,
                0xFF9B6DFF,
                List.of(
                        new GuideBookArticle(
                                Identifier.parse("arcane_realms_industrialized:storage_container"),
                                "screen.arcane_realms_industrialized.guide_supplement.storage_container.title",
                                List.of(
                                        "screen.arcane_realms_industrialized.guide_supplement.storage_container.use",
                                        "screen.arcane_realms_industrialized.guide_supplement.storage_container.limits"
                                ),
                                List.of(
                                        new GuideBookBlock.Flow(
                                                "screen.arcane_realms_industrialized.guide_supplement.storage_container.title",
                                                "screen.arcane_realms_industrialized.guide_supplement.storage_container.use",
                                                List.of(
                                                        Identifier.parse("arcane_realms_industrialized:arcane_container"),
                                                        Identifier.parse("arcane_realms_industrialized:arcane_storage_terminal")
                                                ),
                                                false
                                        ),
                                        new GuideBookBlock.Text(
                                                "screen.arcane_realms_industrialized.guide_supplement.details",
                                                "screen.arcane_realms_industrialized.guide_supplement.storage_container.limits"
                                        ),
                                        GeneratedGuideRecipes.get("arcane_container")
                                ),
                                List.of(Identifier.parse("arcane_realms_industrialized:storage_terminal"))
                        ),
                        new GuideBookArticle(
                                Identifier.parse("arcane_realms_industrialized:storage_terminal"),
                                "screen.arcane_realms_industrialized.guide_supplement.storage_terminal.title",
                                List.of(
                                        "screen.arcane_realms_industrialized.guide_supplement.storage_terminal.use",
                                        "screen.arcane_realms_industrialized.guide_supplement.storage_terminal.limits"
                                ),
                                List.of(
                                        new GuideBookBlock.Flow(
                                                "screen.arcane_realms_industrialized.guide_supplement.storage_terminal.title",
                                                "screen.arcane_realms_industrialized.guide_supplement.storage_terminal.use",
                                                List.of(
                                                        Identifier.parse("arcane_realms_industrialized:arcane_storage_terminal"),
                                                        Identifier.parse("arcane_realms_industrialized:arcane_pattern"),
                                                        Identifier.parse("arcane_realms_industrialized:laser_crafter")
                                                ),
                                                false
                                        ),
                                        new GuideBookBlock.Text(
                                                "screen.arcane_realms_industrialized.guide_supplement.details",
                                                "screen.arcane_realms_industrialized.guide_supplement.storage_terminal.limits"
                                        ),
                                        GeneratedGuideRecipes.get("arcane_storage_terminal")
                                ),
                                List.of(Identifier.parse("arcane_realms_industrialized:external_connections"))
                        ),
                        new GuideBookArticle(
                                Identifier.parse("arcane_realms_industrialized:external_connections"),
                                "screen.arcane_realms_industrialized.guide_supplement.external_connections.title",
                                List.of(
                                        "screen.arcane_realms_industrialized.guide_supplement.external_connections.use",
                                        "screen.arcane_realms_industrialized.guide_supplement.external_connections.limits"
                                ),
                                List.of(
                                        new GuideBookBlock.Flow(
                                                "screen.arcane_realms_industrialized.guide_supplement.external_connections.title",
                                                "screen.arcane_realms_industrialized.guide_supplement.external_connections.use",
                                                List.of(
                                                        Identifier.parse("arcane_realms_industrialized:universal_arcane_connector"),
                                                        Identifier.parse("arcane_realms_industrialized:arcane_coordinator"),
                                                        Identifier.parse("minecraft:water_bucket")
                                                ),
                                                false
                                        ),
                                        new GuideBookBlock.Text(
                                                "screen.arcane_realms_industrialized.guide_supplement.details",
                                                "screen.arcane_realms_industrialized.guide_supplement.external_connections.limits"
                                        ),
                                        GeneratedGuideRecipes.get("universal_arcane_connector")
                                ),
                                List.of(Identifier.parse("arcane_realms_industrialized:storage_container"))
                        ))
        ));
    }
}
