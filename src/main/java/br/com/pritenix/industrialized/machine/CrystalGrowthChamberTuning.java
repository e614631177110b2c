/*
 * Holds the growth chamber's constants and maps processing progress to a visual stage from 0 to
 * GROWTH_STAGE_COUNT.
 */
package br.com.pritenix.industrialized.machine;

public final class CrystalGrowthChamberTuning {
    public static final int CAPACITY = 10_000 * 4;
    public static final int MAX_TRANSFER = 500 * 4;
    public static final int ENERGY_PER_TICK = 30;
    public static final int PROCESSING_TICKS = 25 * 48;
    public static final int GROWTH_STAGE_COUNT = 3;

    private CrystalGrowthChamberTuning() {
    }

    public static int visualStage(
            int progress,
            int total,
            boolean hasCore) {
        if (!hasCore || progress <= 0 || total <= 0) {
            return 0;
        }

        // The long math prevents overflow. With a total of 1200, progress 1 gives stage 1,
        // progress 600 gives 1800/1200=1 and so stage 2, and progress 1200 is capped at 3.
        long scaled = (long) progress * GROWTH_STAGE_COUNT;
        int elapsedStage = (int) (scaled / total);
        return Math.min(GROWTH_STAGE_COUNT, 1 + elapsedStage);
    }
}
