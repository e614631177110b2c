/*
 * Holds the furnace's capacity, transfer, energy and timing constants, and passes them to
 * MachineModuleTuning to get per-operation ticks and per-tick energy. The shorter overloads fill
 * in zero modules and non-specialized mode. Specialized mode swaps in its own base values and
 * forces acceleration modules to zero.
 */
package br.com.pritenix.industrialized.machine;

import br.com.pritenix.industrialized.machine.module.MachineModuleTuning;

public final class ArcaneFurnaceTuning {
    public static final int CAPACITY = 10_000 * 4;
    public static final int MAX_EXTERNAL_TRANSFER = 500 * 4;
    public static final int ENERGY_PER_TICK = 30;
    public static final int PROCESSING_TICKS = 25 * 4;
    public static final int SPECIALIZED_ENERGY_PER_TICK = 450;
    public static final int SPECIALIZED_PROCESSING_TICKS = 10;

    private ArcaneFurnaceTuning() {
    }

    public static int processingTicks(boolean overclocked) {
        return processingTicks(overclocked, 0, false);
    }

    public static int processingTicks(boolean overclocked, int accelerationModules) {
        return processingTicks(overclocked, accelerationModules, false);
    }

    public static int processingTicks(
            boolean overclocked,
            int accelerationModules,
            boolean specialized) {
        // When specialized, only overclock can change the 10-tick base, because acceleration
        // modules are replaced with 0.
        return MachineModuleTuning.processingTicks(
                specialized ? SPECIALIZED_PROCESSING_TICKS : PROCESSING_TICKS,
                overclocked,
                specialized ? 0 : accelerationModules);
    }

    public static int energyPerTick(boolean overclocked) {
        return energyPerTick(overclocked, 0, 0, false);
    }

    public static int energyPerTick(
            boolean overclocked,
            int accelerationModules,
            int efficiencyModules) {
        return energyPerTick(
                overclocked,
                accelerationModules,
                efficiencyModules,
                false);
    }

    public static int energyPerTick(
            boolean overclocked,
            int accelerationModules,
            int efficiencyModules,
            boolean specialized) {
        // Efficiency modules pass through even when specialized; only acceleration modules are
        // zeroed.
        return MachineModuleTuning.processorEnergyPerTick(
                specialized ? SPECIALIZED_ENERGY_PER_TICK : ENERGY_PER_TICK,
                overclocked,
                specialized ? 0 : accelerationModules,
                efficiencyModules);
    }
}
