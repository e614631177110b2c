/*
 * Fixed limits for coordinator discovery and transfer rates. Clamps keep route priorities and
 * per-channel energy and fluid limits in range, and step functions move a limit to the next or
 * previous preset.
 */
package br.com.pritenix.industrialized.machine.arcane;

public final class ArcaneCoordinatorTuning {
	public static final int DISCOVERY_RANGE = 32;
	public static final int DISCOVERY_REFRESH_TICKS = 20;
	public static final int ENERGY_THROUGHPUT_PER_TICK = 100_000;
	public static final int MIN_CHANNEL_ENERGY_LIMIT = 1;
	public static final int DEFAULT_CHANNEL_ENERGY_LIMIT = 4_000;
	public static final int MAX_CHANNEL_ENERGY_LIMIT = ENERGY_THROUGHPUT_PER_TICK;
	public static final int FLUID_THROUGHPUT_PER_TICK = 64_000;
	public static final int MIN_CHANNEL_FLUID_LIMIT = 1;
	public static final int DEFAULT_CHANNEL_FLUID_LIMIT = 1_000;
	public static final int MAX_CHANNEL_FLUID_LIMIT = FLUID_THROUGHPUT_PER_TICK;
	public static final int ITEM_TRANSFER_INTERVAL_TICKS = 5;
	public static final int ITEMS_PER_STACK_OPERATION = 64;
	public static final int ITEMS_PER_TRANSFER_CYCLE =
			ITEMS_PER_STACK_OPERATION;
	public static final int MIN_ROUTE_PRIORITY = 0;
	public static final int MAX_ROUTE_PRIORITY = 9;
	public static final int FLOW_PRESENTATION_TICKS = 12;

	private ArcaneCoordinatorTuning() {
	}

	public static int clampPriority(final int priority) {
		return Math.max(MIN_ROUTE_PRIORITY, Math.min(MAX_ROUTE_PRIORITY, priority));
	}

	public static int clampEnergyTransferLimit(final int limit) {
		return Math.max(MIN_CHANNEL_ENERGY_LIMIT, Math.min(MAX_CHANNEL_ENERGY_LIMIT, limit));
	}

	/**
	 * First clamps current to 1..100000. A negative direction returns the largest preset strictly
	 * below that value, a positive direction returns the smallest preset strictly above it, and
	 * zero returns the clamped value. For example, 300 steps down to 250 and up to 500, while 1
	 * stepped down finds nothing below it and stays 1.
	 */
	public static int stepEnergyTransferLimit(final int current, final int direction) {
		final int value = clampEnergyTransferLimit(current);
		final int[] presets = {1, 5, 10, 20, 50, 100, 250, 500, 1_000, 2_000, 4_000, 5_000, 10_000, 25_000, 50_000, MAX_CHANNEL_ENERGY_LIMIT};
		if (direction < 0) {
			for (int index = presets.length - 1; index >= 0; index--) {
				if (presets[index] < value) {
					return presets[index];
				}
			}
			return MIN_CHANNEL_ENERGY_LIMIT;
		}
		if (direction > 0) {
			for (final int preset : presets) {
				if (preset > value) {
					return preset;
				}
			}
			return MAX_CHANNEL_ENERGY_LIMIT;
		}
		return value;
	}

	public static int clampFluidTransferLimit(final int limit) {
		return Math.max(MIN_CHANNEL_FLUID_LIMIT, Math.min(MAX_CHANNEL_FLUID_LIMIT, limit));
	}

	/**
	 * Same stepping over the fluid presets within 1..64000. For example, 4000 steps down to 2000,
	 * and 64000 stepped up finds nothing above it and stays 64000.
	 */
	public static int stepFluidTransferLimit(final int current, final int direction) {
		final int value = clampFluidTransferLimit(current);
		final int[] presets = {1, 10, 50, 100, 250, 500, 1_000, 2_000, 4_000, 8_000, 16_000, 32_000, MAX_CHANNEL_FLUID_LIMIT};
		if (direction < 0) {
			for (int index = presets.length - 1; index >= 0; index--) {
				if (presets[index] < value) {
					return presets[index];
				}
			}
			return MIN_CHANNEL_FLUID_LIMIT;
		}
		if (direction > 0) {
			for (final int preset : presets) {
				if (preset > value) {
					return preset;
				}
			}
			return MAX_CHANNEL_FLUID_LIMIT;
		}
		return value;
	}
}
