/*
 * Converts an animation progress between 0 and 1 into a lift height by straight-line interpolation
 * between fixed keyframes. Opening and closing each have their own table pair, and both run
 * through the same sampler, so a change to one table does not affect the other.
 */
package br.com.pritenix.industrialized.machine;

final class ArcaneContainerOpeningData {
    static final int OPEN_TICKS = 12;
    static final int CLOSE_TICKS = 10;
    static final float LIFT_UNITS = 5.0F;
    /**
     * Thirteen evenly spaced keys give one key per tick across the twelve OPEN_TICKS intervals,
     * and the heights climb from 0 to LIFT_UNITS.
     */
    private static final float[] OPEN_TIMES = {0.0F, 0.08333333F, 0.16666667F, 0.25F, 0.33333334F, 0.41666666F, 0.5F, 0.5833333F, 0.6666667F, 0.75F, 0.8333333F, 0.9166667F, 1.0F};
    private static final float[] OPEN_HEIGHTS = {0.0F, 0.09837963F, 0.37037036F, 0.78125F, 1.2962964F, 1.880787F, 2.5F, 3.1192129F, 3.7037036F, 4.21875F, 4.6296296F, 4.9016204F, 5.0F};
    private static final float[] CLOSE_TIMES = {0.00F, 0.10F, 0.20F, 0.30F, 0.40F, 0.50F, 0.60F, 0.70F, 0.80F, 0.90F, 1.00F};
    private static final float[] CLOSE_HEIGHTS = {5.00F, 4.86F, 4.48F, 3.92F, 3.24F, 2.50F, 1.76F, 1.08F, 0.52F, 0.14F, 0.00F};

    private ArcaneContainerOpeningData() {
    }

    static float openingLiftUnits(float progress) {
        return sample(OPEN_TIMES, OPEN_HEIGHTS, progress);
    }

    static float closingLiftUnits(float progress) {
        return sample(CLOSE_TIMES, CLOSE_HEIGHTS, progress);
    }

    /**
     * The loop finds the first key at or past the progress and blends with the key before it. For
     * example, opening at 0.5 stops at key 0.5, so local is 1 and the result is 2.5. Times must
     * rise strictly, or the division breaks.
     */
    private static float sample(float[] times, float[] values, float progress) {
        float clamped = Math.max(0.0F, Math.min(1.0F, progress));
        for (int index = 1; index < times.length; index++) {
            if (clamped <= times[index]) {
                float local = (clamped - times[index - 1]) / (times[index] - times[index - 1]);
                return values[index - 1] + (values[index] - values[index - 1]) * local;
            }
        }
        // This is only reached if the last time key is below 1; it holds the final height.
        return values[values.length - 1];
    }
}
