/*
 * Holds the battery's storage, mana-conversion and ambient-absorption constants, and passes them
 * to MachineModuleTuning for mana rate, energy per mana and energy per tick. Ambient variants use
 * the same formulas scaled by AMBIENT_ABSORPTION_FACTOR. The overloads without module counts pass
 * zero modules.
 */
package br.com.pritenix.industrialized.machine;

import br.com.pritenix.industrialized.machine.module.MachineModuleTuning;

public final class EnergyBatteryTuning {
	public static final int CAPACITY = 10_000 * 10;
	public static final int MAX_EXTERNAL_TRANSFER = 2_000;
	public static final int FE_PER_MANA = 250;
	/**
	 * Mana is measured per interval of this many ticks, and batteryEnergyPerTick also receives
	 * this value.
	 */
	public static final int MANA_INTERVAL_TICKS = 10;
	public static final double BASE_MAX_MANA_PER_INTERVAL = 2.0D;
	public static final double AMBIENT_ABSORPTION_FACTOR = 0.5D;
	public static final int BASE_ENERGY_PER_TICK = 50;
	public static final int BASE_RADIUS = 8;
	public static final int DEFAULT_RESERVE_PERCENT = 25;
	/**
	 * Both periods are 60 * 20 ticks, which is one minute at the game's 20 ticks per second.
	 */
	public static final int AMBIENT_OVERCLOCK_ACTIVE_TICKS = 60 * 20;
	public static final int AMBIENT_OVERCLOCK_REST_TICKS = 60 * 20;

	private EnergyBatteryTuning() {
	}

	public static double maximumManaPerInterval(boolean overclocked) {
		return maximumManaPerInterval(overclocked, 0);
	}

	public static double maximumManaPerInterval(boolean overclocked, int accelerationModules) {
		return MachineModuleTuning.batteryMaximumManaPerInterval(
				BASE_MAX_MANA_PER_INTERVAL,
				overclocked,
				accelerationModules);
	}

	public static double ambientMaximumManaPerInterval(
			boolean overclocked,
			int accelerationModules) {
		// The factor is applied after modules and overclock have changed the rate, so ambient mana
		// is always half the normal maximum.
		return maximumManaPerInterval(overclocked, accelerationModules)
				* AMBIENT_ABSORPTION_FACTOR;
	}

	public static int fePerMana(int efficiencyModules) {
		return MachineModuleTuning.batteryFePerMana(
				FE_PER_MANA,
				efficiencyModules);
	}

	public static int energyPerTick(boolean overclocked) {
		return energyPerTick(overclocked, 0, 0);
	}

	public static int energyPerTick(
			boolean overclocked,
			int accelerationModules,
			int efficiencyModules) {
		return MachineModuleTuning.batteryEnergyPerTick(
				BASE_MAX_MANA_PER_INTERVAL,
				FE_PER_MANA,
				MANA_INTERVAL_TICKS,
				overclocked,
				accelerationModules,
				efficiencyModules);
	}

	public static int ambientEnergyPerTick(
			boolean overclocked,
			int accelerationModules,
			int efficiencyModules) {
		// Here the factor halves the base mana before module handling, instead of scaling the
		// finished energy figure.
		return MachineModuleTuning.batteryEnergyPerTick(
				BASE_MAX_MANA_PER_INTERVAL * AMBIENT_ABSORPTION_FACTOR,
				FE_PER_MANA,
				MANA_INTERVAL_TICKS,
				overclocked,
				accelerationModules,
				efficiencyModules);
	}
}
