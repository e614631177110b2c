// Stand-in for the base mod's GuideBookBlock: the visual blocks a guide article shows (not the real code).
package br.com.pritenix.api.guide;

import java.util.List;

import net.minecraft.resources.Identifier;

public sealed interface GuideBookBlock {
    record Text(String titleKey, String bodyKey) implements GuideBookBlock {
    }

    // A row of items, with arrows between them when arrows is true.
    record Flow(String titleKey, String bodyKey, List<Identifier> items, boolean arrows) implements GuideBookBlock {
        public Flow {
            items = List.copyOf(items);
        }
    }

    // A crafting grid: nine cells top row first, the result and its count.
    record Recipe(Identifier id, List<Identifier> grid, Identifier result, int count, boolean shapeless)
            implements GuideBookBlock {
        public Recipe {
            grid = List.copyOf(grid);
        }
    }

    record Spell(Identifier spell, String bodyKey) implements GuideBookBlock {
    }

    record Steps(String titleKey, String bodyKey, List<String> stepKeys) implements GuideBookBlock {
        public Steps {
            stepKeys = List.copyOf(stepKeys);
        }
    }

    // A bar chart of readings.
    record Meter(String titleKey, String bodyKey, List<Reading> readings) implements GuideBookBlock {
        public Meter {
            readings = List.copyOf(readings);
        }
    }

    // One bar of a Meter: value out of maximum.
    record Reading(String labelKey, int value, int maximum) {
    }
}
