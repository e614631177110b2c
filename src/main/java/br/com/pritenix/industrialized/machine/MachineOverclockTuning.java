/*
 * Applies overclocking: values double, tick counts halve, and cooldown is capped at one minute of
 * ticks.
 */
package br.com.pritenix.industrialized.machine;

public final class MachineOverclockTuning {
	public static final int MULTIPLIER = 2;
	public static final int MAX_COOLDOWN_TICKS = 20 * 60;

	private MachineOverclockTuning() {
	}

	public static int doubled(int baseValue, boolean overclocked) {
		// multiplyExact throws ArithmeticException instead of wrapping on overflow.
		return overclocked ? Math.multiplyExact(baseValue, MULTIPLIER)
			: baseValue;
	}

	public static int halvedTicks(int baseTicks, boolean overclocked) {
		// Ticks never drop below 1, so a 1-tick base stays at 1 when overclocked instead of
		// halving to 0.
		int ticks = Math.max(1, baseTicks);
		return overclocked ? Math.max(1, ticks / MULTIPLIER)
			: ticks;
	}

	public static int cooldownTicks(int activeTicks) {
		return Math.min(Math.max(0, activeTicks), MAX_COOLDOWN_TICKS);
	}
}
