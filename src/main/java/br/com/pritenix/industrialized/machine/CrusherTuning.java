/*
 * Holds the crusher's fixed capacity, transfer, energy and timing numbers, and turns the base
 * processing time and energy cost into per-mode values by passing them, with the overclock flag
 * and module counts, to MachineModuleTuning.
 */
package br.com.pritenix.industrialized.machine;

import br.com.pritenix.industrialized.machine.module.MachineModuleTuning;

/** Tuning values for the crusher. */
public final class CrusherTuning {
  public static final int CAPACITY = 40_000;

  public static final int MAX_EXTERNAL_TRANSFER = 2_000;

  public static final int ENERGY_PER_TICK = 30;

  /** Five seconds at baseline. */
  public static final int PROCESSING_TICKS = 100;
  public static final int METAL_DUST_YIELD = 2;

  private CrusherTuning() {}

  public static int processingTicks(boolean overclocked) {
    // Passes zero acceleration modules, so this gives the same result as the full form for a
    // crusher with no modules fitted.
    return processingTicks(overclocked, 0);
  }

  public static int processingTicks(boolean overclocked, int accelerationModules) {
    return MachineModuleTuning.processingTicks(
        PROCESSING_TICKS, overclocked, accelerationModules);
  }

  public static int energyPerTick(boolean overclocked) {
    // Zero acceleration and zero efficiency modules, matching the unmodified crusher.
    return energyPerTick(overclocked, 0, 0);
  }

  public static int energyPerTick(
      boolean overclocked, int accelerationModules, int efficiencyModules) {
    return MachineModuleTuning.processorEnergyPerTick(
        ENERGY_PER_TICK, overclocked, accelerationModules, efficiencyModules);
  }
}
