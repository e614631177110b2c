package br.com.pritenix.industrialized.machine;

/** Shared bounds for the arcane storage terminal. */
public final class ArcaneStorageTerminalTuning {
  public static final int DISCOVERY_RANGE = 16;
  public static final int DISCOVERY_REFRESH_TICKS = 20;
  public static final int ENERGY_CAPACITY = 32_000;
  public static final int MAX_ENERGY_INPUT_PER_TICK = 4_000;
  public static final int ENERGY_PER_TICK = 8;
  public static final int VISIBLE_COLUMNS = 12;
  public static final int VISIBLE_ROWS = 7;
  /**
   * With 12 columns and 7 rows, one page shows 84 item types.
   */
  public static final int VISIBLE_ITEM_TYPES = VISIBLE_COLUMNS * VISIBLE_ROWS;
  public static final int MAX_SEARCH_LENGTH = 64;
  public static final int MAX_FAVORITES = 128;
  public static final int MAX_AUTOCRAFT_JOBS = 64;
  public static final int MAX_AUTOCRAFT_PLAN_DEPTH = 32;
  public static final int MAX_AUTOCRAFT_PLAN_STEPS = 256;
  public static final int MAX_AUTOCRAFT_RESERVED_ITEMS = 65_536;

  private ArcaneStorageTerminalTuning() {}

  /** Returns the number of pages needed for the supplied number of item types, at least one. */
  public static int pageCount(int itemTypes) {
    // This is ceiling division, and negative counts count as zero. For example, 0 types gives one
    // page, 84 gives one and 85 gives two.
    return Math.max(1, (Math.max(0, itemTypes) + VISIBLE_ITEM_TYPES - 1) / VISIBLE_ITEM_TYPES);
  }

  /** Clamps a requested page to a currently valid index. */
  public static int clampPage(int page, int itemTypes) {
    // Negative pages become 0 and pages past the end become the last page, so an empty list still
    // gives page 0.
    return Math.max(0, Math.min(page, pageCount(itemTypes) - 1));
  }
}
