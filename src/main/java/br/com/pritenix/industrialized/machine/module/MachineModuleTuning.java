/*
 * Turns installed module counts into processing time, energy draw and battery output, using fixed
 * percentage tables indexed by a count clamped to 0..5. Processor methods apply
 * MachineOverclockTuning first and use integer arithmetic that rounds up. Battery methods use
 * doubles and round to nearest. rescaleProgress carries a job's progress across a change in its
 * total duration.
 */
package br.com.pritenix.industrialized.machine.module;

import br.com.pritenix.industrialized.machine.MachineOverclockTuning;

/** Deterministic module arithmetic for processing time, energy use and battery output. */
public final class MachineModuleTuning {
    /**
     * Each table has six entries, one per module count from 0 to 5, and 100 at index 0 means no
     * change.
     */
    private static final int[] ACCELERATION_DURATION_PERCENT = {100, 80, 62, 46, 32, 20};
    private static final int[] ACCELERATION_TOTAL_ENERGY_PERCENT = {100, 112, 128, 150, 180, 225};
    private static final int[] EFFICIENCY_ENERGY_PERCENT = {100, 80, 63, 49, 38, 30};

    private MachineModuleTuning() {
    }

    public static int accelerationDurationPercent(int installedModules) {
        return ACCELERATION_DURATION_PERCENT[clampModules(installedModules)];
    }

    public static int accelerationTotalEnergyPercent(int installedModules) {
        return ACCELERATION_TOTAL_ENERGY_PERCENT[clampModules(installedModules)];
    }

    public static int efficiencyEnergyPercent(int installedModules) {
        return EFFICIENCY_ENERGY_PERCENT[clampModules(installedModules)];
    }

    public static int processingTicks(int baseTicks, boolean overclocked, int accelerationModules) {
        int overclockedTicks = MachineOverclockTuning.halvedTicks(baseTicks, overclocked);
        // With 100 ticks after the overclock adjustment and 2 acceleration modules, this gives 100
        // × 62 / 100 = 62. With 7 ticks and 3 modules, 7 × 46 = 322, which rounds up to 4.
        return divideRoundUp((long) overclockedTicks * accelerationDurationPercent(accelerationModules), 100L);
    }

    public static int processorEnergyPerTick(int baseEnergyPerTick, boolean overclocked,
                                             int accelerationModules, int efficiencyModules) {
        int overclockedRate = MachineOverclockTuning.doubled(baseEnergyPerTick, overclocked);
        long numerator = (long) overclockedRate
            * accelerationTotalEnergyPercent(accelerationModules)
            * efficiencyEnergyPercent(efficiencyModules);
        // Dividing total-energy percent by duration percent turns a whole-job cost into a per-tick
        // rate. For example, rate 10 with 2 acceleration modules and no efficiency modules gives
        // 10 × 128 × 100 / 6200 = 20.6, rounded up to 21. Over 62 ticks that is 1302 against 100 ×
        // 10 = 1000 with no modules.
        long denominator = accelerationDurationPercent(accelerationModules) * 100L;
        return divideRoundUp(numerator, denominator);
    }

    public static double batteryMaximumManaPerInterval(double baseMaximumMana, boolean overclocked,
                                                       int accelerationModules) {
        double overclockedMaximum = overclocked ? baseMaximumMana * MachineOverclockTuning.MULTIPLIER : baseMaximumMana;
        return (overclockedMaximum * 100.0D) / accelerationDurationPercent(accelerationModules);
    }

    public static int batteryFePerMana(int baseFePerMana, int efficiencyModules) {
        return Math.max(1, (int) Math.round(
            baseFePerMana * 100.0D / efficiencyEnergyPercent(efficiencyModules)));
    }

    public static int batteryEnergyPerTick(double baseMaximumMana, int baseFePerMana,
                                           int intervalTicks, boolean overclocked,
                                           int accelerationModules, int efficiencyModules) {
        double generatedPerInterval =
            batteryMaximumManaPerInterval(baseMaximumMana, overclocked, accelerationModules)
                * batteryFePerMana(baseFePerMana, efficiencyModules);
        // The interval is clamped to at least 1 so the division cannot be by zero, and the result
        // is at least 1.
        return Math.max(1, (int) Math.round(generatedPerInterval / Math.max(1, intervalTicks)));
    }

    public static int rescaleProgress(int progress, int previousTotal, int newTotal) {
        int safeTotal = Math.max(1, newTotal);
        // Zero or negative progress or previous total yields 0. The cap at newTotal - 1 means a
        // rescale never completes a job: 50 of 100 rescaled to 62 gives 31.
        if (progress <= 0 || previousTotal <= 0) return 0;
        long scaled = (long) progress * safeTotal / previousTotal;
        return Math.min(safeTotal - 1, Math.max(0, (int) scaled));
    }

    private static int clampModules(int installedModules) {
        return Math.max(0, Math.min(MachineModuleCategory.GENERIC.maximumStackSize(), installedModules));
    }

    private static int divideRoundUp(long numerator, long denominator) {
        // This is ceiling division for positive values, floored at 1, so even a zero numerator
        // returns 1.
        return Math.max(1, (int) ((numerator + denominator - 1L) / denominator));
    }
}
