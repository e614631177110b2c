// Stand-in for the base mod's GuideBookArticle: one article of the guide book (not the real code).
package br.com.pritenix.api.guide;

import java.util.List;

import net.minecraft.resources.Identifier;

public record GuideBookArticle(Identifier id, String titleKey, List<String> pageKeys, List<GuideBookBlock> blocks,
        List<Identifier> related) {
    public GuideBookArticle {
        pageKeys = List.copyOf(pageKeys);
        blocks = List.copyOf(blocks);
        related = List.copyOf(related);
    }

    public GuideBookArticle(Identifier id, String titleKey, List<String> pageKeys) {
        this(id, titleKey, pageKeys, List.of(), List.of());
    }
}
