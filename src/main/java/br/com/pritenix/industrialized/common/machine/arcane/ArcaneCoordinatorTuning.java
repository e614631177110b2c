/*
 * Collects the numeric limits for discovery, energy and item transfer. It also provides the
 * clamping and preset-stepping helpers that keep route priorities and per-channel energy limits
 * inside those bounds.
 */
package br.com.pritenix.industrialized.common.machine.arcane;

public final class ArcaneCoordinatorTuning {
    public static final int DISCOVERY_RANGE = 32;
    public static final int DISCOVERY_REFRESH_TICKS = 20;
    public static final int ENERGY_THROUGHPUT_PER_TICK = 100_000;
    public static final int MIN_CHANNEL_ENERGY_LIMIT = 1;
    public static final int DEFAULT_CHANNEL_ENERGY_LIMIT = 4_000;
    public static final int MAX_CHANNEL_ENERGY_LIMIT = ENERGY_THROUGHPUT_PER_TICK;
    public static final int ITEM_TRANSFER_INTERVAL_TICKS = 5;
    public static final int ITEMS_PER_STACK_OPERATION = 64;
    public static final int ITEMS_PER_TRANSFER_CYCLE = 64;
    public static final int MIN_ROUTE_PRIORITY = 0;
    public static final int MAX_ROUTE_PRIORITY = 9;
    /**
     * Works out to 5 * 2 + 2 = 12 ticks.
     */
    public static final int FLOW_PRESENTATION_TICKS = ITEM_TRANSFER_INTERVAL_TICKS * 2 + 2;

    private ArcaneCoordinatorTuning() {
    }

    /**
     * Bounds priority to 0..9; ArcaneChannelConnection and ArcaneItemRoute both apply this in
     * their constructors.
     */
    public static int clampPriority(int priority) {
        return Math.max(MIN_ROUTE_PRIORITY, Math.min(MAX_ROUTE_PRIORITY, priority));
    }

    public static int clampEnergyTransferLimit(int limit) {
        return Math.max(MIN_CHANNEL_ENERGY_LIMIT, Math.min(MAX_CHANNEL_ENERGY_LIMIT, limit));
    }

    /**
     * Moves the clamped current value to the nearest preset below it or above it, and a zero
     * direction returns the clamped value. For example, 3000 steps down to 2000 and up to 4000,
     * and 4000 steps down to 2000. At the ends, stepping down from 1 returns 1 and stepping up
     * from 100000 returns 100000.
     */
    public static int stepEnergyTransferLimit(int current, int direction) {
        int value = clampEnergyTransferLimit(current);
        int[] presets = new int[]{1, 5, 10, 20, 50, 100, 250, 500, 1_000, 2_000, 4_000, 5_000, 10_000, 25_000, 50_000, 100_000};
        if (direction < 0) {
            for (int index = presets.length - 1; index >= 0; index--) {
                if (presets[index] < value) {
                    return presets[index];
                }
            }
            return MIN_CHANNEL_ENERGY_LIMIT;
        }
        if (direction > 0) {
            for (int preset : presets) {
                if (preset > value) {
                    return preset;
                }
            }
            return MAX_CHANNEL_ENERGY_LIMIT;
        }
        return value;
    }
}
