package br.com.pritenix.industrialized.machine;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

/** Metal names, source detection and colours for purified metals. */
public final class PurifiedMetals {
  /** Vanilla metals. */
  public static final Set<String> VANILLA = Set.of("iron", "copper", "gold");

  /** Built-in common metal set. */
  public static final List<String> COMMON = List.of(
      "tin", "lead", "silver", "nickel", "aluminum", "zinc", "osmium", "uranium", "platinum");

  /** A raw source takes two items for five outputs; an ore source takes one item for three. */
  public record Source(String metal, boolean raw) {
    public int inputCount() {
      return raw ? MagmaticPurifierTuning.RAW_INPUT : 1;
    }

    public int outputCount() {
      return raw ? MagmaticPurifierTuning.RAW_YIELD : MagmaticPurifierTuning.ORE_BLOCK_YIELD;
    }

    /** Whether the metal is a vanilla metal. */
    public boolean datapack() {
      // This is true exactly for iron, copper and gold.
      return VANILLA.contains(metal);
    }

    /** Whether the metal has its own built-in lump. */
    public boolean ownLump() {
      return hasOwnLump(metal);
    }
  }

  /** Returns whether the metal is one of the vanilla or common built-in metals. */
  public static boolean hasOwnLump(String metal) {
    return VANILLA.contains(metal) || COMMON.contains(metal);
  }

  private PurifiedMetals() {}

  /** Chooses a tag family in a fixed order, then the lexicographically smallest valid metal. */
  public static Optional<Source> source(
      Collection<String> commonTagPaths, Predicate<String> hasIngot) {
    // Ore tags are checked completely before falling back to raw material tags.
    for (String prefix : new String[]{"ores/", "raw_materials/"}) {
      // Names that fail validName or lack an ingot are dropped before sorting. Sorting makes the
      // pick independent of the collection's iteration order.
      Optional<String> metal = commonTagPaths.stream()
          .filter(path -> path.startsWith(prefix))
          .map(path -> path.substring(prefix.length()))
          .filter(PurifiedMetals::validName)
          .filter(hasIngot)
          .sorted()
          .findFirst();
      // An ore match wins even when a raw-material tag would give a smaller name.
      if (metal.isPresent()) {
        // The source is marked raw only for the raw_materials/ family, which means two inputs for
        // five outputs.
        return Optional.of(new Source(metal.get(), prefix.equals("raw_materials/")));
      }
    }
    // The result is empty when neither family names a valid metal with an ingot, including for an
    // empty collection.
    return Optional.empty();
  }

  /** Accepts 1 to 48 lowercase ASCII letters, digits and underscores. */
  public static boolean validName(String metal) {
    // Uppercase letters, hyphens and slashes are rejected, so a nested path such as ores/a/b never
    // yields a metal.
    return metal != null
        && !metal.isEmpty()
        && metal.length() <= 48
        && metal.chars().allMatch(c -> (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_');
  }

  /**
   * Returns a 0xRRGGBB colour with no alpha byte. Listed metals have fixed colours and all others
   * get a hash-derived one.
   */
  public static int color(String metal) {
    return switch (metal) {
      case "tin" -> 0xc9d3d8;
      case "lead" -> 0x7a86a3;
      case "silver" -> 0xe2ebf2;
      case "nickel" -> 0xd8d3a4;
      // Both spellings share one colour.
      case "aluminum", "aluminium" -> 0xd9dee2;
      case "zinc" -> 0xb9c6c1;
      case "osmium" -> 0x9fb4cf;
      case "uranium" -> 0x8ebd5a;
      case "platinum" -> 0xc4e6f0;
      case "cobalt" -> 0x4f7fdb;
      case "iridium" -> 0xdcdceb;
      case "titanium" -> 0xc2bcd2;
      case "tungsten" -> 0x6e7178;
      case "bismuth" -> 0xd3a8cb;
      case "antimony" -> 0xb2b2be;
      case "chromium" -> 0xc8d0d8;
      case "magnesium" -> 0xe5e1d8;
      case "lithium" -> 0xe8e8f0;
      case "manganese" -> 0xb89b9b;
      default -> {
        // Derives a light colour from the name's hash.
        int hash = metal == null ? 0 : metal.hashCode();
        // Each channel takes six bits of the hash, so it ranges from 150 to 213 and the fallback
        // colour is always light.
        int r = 150 + (hash & 0x3f);
        int g = 150 + ((hash >> 6) & 0x3f);
        int b = 150 + ((hash >> 12) & 0x3f);
        yield (r << 16) | (g << 8) | b;
      }
    };
  }
}
