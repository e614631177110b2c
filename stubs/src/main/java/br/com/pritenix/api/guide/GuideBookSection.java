// Stand-in for the base mod's GuideBookSection: a titled, ordered group of articles (not the real code).
package br.com.pritenix.api.guide;

import java.util.List;

import net.minecraft.resources.Identifier;

public record GuideBookSection(Identifier id, String titleKey, int sortOrder, int color,
        List<GuideBookArticle> articles) {
    public GuideBookSection {
        articles = List.copyOf(articles);
    }
}
