/*
 * Holds the energizer's constants and forwards them to MachineModuleTuning for ticks per operation
 * and energy per tick. The one-argument overloads mean no modules installed.
 */
package br.com.pritenix.industrialized.machine;

import br.com.pritenix.industrialized.machine.module.MachineModuleTuning;

public final class EnergizerTuning {
    public static final int INPUT_SLOT_COUNT = 3;
    public static final int CAPACITY = 10_000 * 4;
    public static final int MAX_TRANSFER = 500 * 4;
    public static final int ENERGY_PER_TICK = 30;
    public static final int PROCESSING_TICKS = 25 * 4;

    private EnergizerTuning() {
    }

    public static int processingTicks(boolean overclocked) {
        return processingTicks(overclocked, 0);
    }

    public static int processingTicks(boolean overclocked, int accelerationModules) {
        // The base is always PROCESSING_TICKS; only overclock and acceleration modules change it.
        return MachineModuleTuning.processingTicks(
                PROCESSING_TICKS,
                overclocked,
                accelerationModules);
    }

    public static int energyPerTick(boolean overclocked) {
        return energyPerTick(overclocked, 0, 0);
    }

    public static int energyPerTick(
            boolean overclocked,
            int accelerationModules,
            int efficiencyModules) {
        // Efficiency modules only enter the energy calculation, never the tick count.
        return MachineModuleTuning.processorEnergyPerTick(
                ENERGY_PER_TICK,
                overclocked,
                accelerationModules,
                efficiencyModules);
    }
}
