// Stand-in for the base mod's GuideBookRegistry: the guide sections registered by mods (not the real code).
package br.com.pritenix.api.guide;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class GuideBookRegistry {
    private static final Map<Identifier, GuideBookSection> SECTIONS = new LinkedHashMap<>();

    private GuideBookRegistry() {
    }

    // A section registered again under the same id replaces the earlier one.
    public static synchronized void registerSection(GuideBookSection section) {
        SECTIONS.put(section.id(), section);
    }

    // Sections in sort order.
    public static synchronized List<GuideBookSection> sections() {
        List<GuideBookSection> list = new ArrayList<>(SECTIONS.values());
        list.sort(Comparator.comparingInt(GuideBookSection::sortOrder));
        return list;
    }
}
