/*
 * Holds the laser crafter's constants and computes craft duration, how many operations fill a
 * request within the 64-item batch limit, and extra energy per tick. The energy cost grows by 4%
 * for each item produced. Extra energy is computed in million-scaled fixed point with saturating
 * multiplication and rounding up, so large batches stay in range.
 */
package br.com.pritenix.industrialized.machine;

import br.com.pritenix.industrialized.machine.module.MachineModuleCategory;
import br.com.pritenix.industrialized.machine.module.MachineModuleTuning;

public final class LaserCrafterTuning {
    public static final int PATTERN_SLOTS = 9;
    public static final int MAX_CRAFT_BATCH_OUTPUT_ITEMS = 64;
    public static final int BASE_CRAFT_TICKS = 30;
    public static final int MINIMUM_CRAFT_TICKS = 15;
    public static final int TICKS_REDUCED_PER_ACCELERATION = 3;
    public static final int BASE_EXTRA_ENERGY_PER_TICK = 4;
    public static final int VISUAL_CYCLE_TICKS = 40;
    public static final int BATCH_GROWTH_NUMERATOR = 104;
    public static final int BATCH_GROWTH_DENOMINATOR = 100;

    private static final long FIXED_POINT_SCALE = 1_000_000L;

    private LaserCrafterTuning() {
    }

    /**
     * Module count is clamped to between zero and the GENERIC category's maximum stack size.
     */
    public static int accelerationModules(int installedModules) {
        return Math.max(0, Math.min(
                MachineModuleCategory.GENERIC.maximumStackSize(),
                installedModules));
    }

    public static int craftTicks(int installedAccelerationModules) {
        int reduction = accelerationModules(installedAccelerationModules)
                * TICKS_REDUCED_PER_ACCELERATION;
        // Each module removes 3 ticks from 30, with a floor of 15, so five modules already reach
        // the minimum.
        return Math.max(MINIMUM_CRAFT_TICKS, BASE_CRAFT_TICKS - reduction);
    }

    public static int operationsForRequestedItems(
            int requestedItems,
            int outputPerOperation) {
        if (requestedItems <= 0
                || requestedItems > MAX_CRAFT_BATCH_OUTPUT_ITEMS
                || outputPerOperation <= 0) {
            return 0;
        }
        // Operations round up, so the output may exceed the request. Requesting 64 at 3 per
        // operation needs 22 operations, or 66 items, which is over the limit, so 0 is returned.
        int operations = divideRoundUp(requestedItems, outputPerOperation);
        long insertedCapacity = (long) operations * outputPerOperation;
        return insertedCapacity <= MAX_CRAFT_BATCH_OUTPUT_ITEMS
                ? operations
                : 0;
    }

    public static int producedItems(int requestedItems, int outputPerOperation) {
        int operations = operationsForRequestedItems(requestedItems, outputPerOperation);
        if (operations <= 0) {
            return 0;
        }
        return operations * outputPerOperation;
    }

    /**
     * Unlike the batch methods, there is no 64-item cap here. The long math returns 0 only when
     * the rounded-up total does not fit in an int.
     */
    public static int totalProducedItems(int requestedItems, int outputPerOperation) {
        if (requestedItems <= 0 || outputPerOperation <= 0) {
            return 0;
        }
        long operations = divideRoundUp((long) requestedItems, (long) outputPerOperation);
        long produced = operations * outputPerOperation;
        return produced <= Integer.MAX_VALUE ? (int) produced : 0;
    }

    public static int extraEnergyPerTick(
            int producedItems,
            int installedAccelerationModules) {
        if (producedItems <= 0 || producedItems > MAX_CRAFT_BATCH_OUTPUT_ITEMS) {
            return 0;
        }

        // The multiplier is 1.04 raised to one less than the item count, so one item costs the
        // base amount.
        long batchMultiplier = fixedPointPower(
                BATCH_GROWTH_NUMERATOR,
                BATCH_GROWTH_DENOMINATOR,
                producedItems - 1);
        int modules = accelerationModules(installedAccelerationModules);
        int duration = craftTicks(modules);

        // 4 * 1.04^(n-1) * (energy percent / 100) * 30 / ticks, rounded up,
        // in fixed point with saturating multiplication.
        long numerator = saturatedMultiply(
                saturatedMultiply(
                        saturatedMultiply(BASE_EXTRA_ENERGY_PER_TICK, batchMultiplier),
                        MachineModuleTuning.accelerationTotalEnergyPercent(modules)),
                BASE_CRAFT_TICKS);
        // Dividing by 100 turns the energy percent into a fraction, the scale removes the fixed
        // point, and duration spreads the cost over the actual craft ticks.
        long denominator = 100L * FIXED_POINT_SCALE * duration;
        long result = divideRoundUp(numerator, denominator);
        // Any valid batch costs at least 1 energy per tick, and a saturated result is capped at
        // Integer.MAX_VALUE.
        return (int) Math.min(Integer.MAX_VALUE, Math.max(1L, result));
    }

    private static long fixedPointPower(
            int numerator,
            int denominator,
            int exponent) {
        long result = FIXED_POINT_SCALE;
        // With a scale of one million, 104/100 becomes a factor of 1,040,000. Each step rounds up,
        // so rounding never makes the cost smaller.
        long factor = divideRoundUp(numerator * FIXED_POINT_SCALE, denominator);
        for (int index = 0; index < exponent; index++) {
            result = divideRoundUp(
                    saturatedMultiply(result, factor),
                    FIXED_POINT_SCALE);
        }
        return result;
    }

    private static long saturatedMultiply(long left, long right) {
        // A nonpositive operand gives 0 instead of a sign-flipped product. An overflow clamps to
        // Long.MAX_VALUE.
        if (left <= 0L || right <= 0L) {
            return 0L;
        }
        if (left > Long.MAX_VALUE / right) {
            return Long.MAX_VALUE;
        }
        return left * right;
    }

    private static int divideRoundUp(int numerator, int denominator) {
        // Adding one when there is a remainder rounds up correctly only for positive operands,
        // which the callers supply.
        return numerator / denominator + (numerator % denominator == 0 ? 0 : 1);
    }

    private static long divideRoundUp(long numerator, long denominator) {
        return numerator / denominator + (numerator % denominator == 0L ? 0L : 1L);
    }
}
