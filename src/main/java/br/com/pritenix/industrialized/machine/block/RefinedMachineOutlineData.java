/*
 * Holds only static box arrays for three machines; the private constructor prevents instances.
 */
package br.com.pritenix.industrialized.machine.block;

/**
 * Outline boxes in 1/16 block units, authored facing north, for the terminal, the range relay and
 * the two halves of the crystal growth chamber (index 0 without a core, 1 to 4 for growth stages 0
 * to 3). The terminal reuses the storage terminal's boxes; the others are plain boxes.
 */
final class RefinedMachineOutlineData {
    /**
     * The same array object as the storage terminal's, so editing either one changes both.
     */
    static final double[][] TERMINAL = ArcaneNetworkShapes.STORAGE_TERMINAL;

    static final double[][] RELAY = {
        {2.0, 0.0, 2.0, 14.0, 2.0, 14.0},
        {5.0, 2.0, 5.0, 11.0, 14.0, 11.0}
    };

    static final double[][] CHAMBER_LOWER_0 = {
        {0.0, 0.0, 0.0, 16.0, 16.0, 16.0}
    };
    /**
     * Stages 1 to 4 alias the stage 0 array, so every stage shares one outline. Giving a stage its
     * own shape needs a new array, not an edit of the shared one.
     */
    static final double[][] CHAMBER_LOWER_1 = CHAMBER_LOWER_0;
    static final double[][] CHAMBER_LOWER_2 = CHAMBER_LOWER_0;
    static final double[][] CHAMBER_LOWER_3 = CHAMBER_LOWER_0;
    static final double[][] CHAMBER_LOWER_4 = CHAMBER_LOWER_0;

    /**
     * Differs from the lower half's box only in its fifth value, 14 instead of 16.
     */
    static final double[][] CHAMBER_UPPER_0 = {
        {0.0, 0.0, 0.0, 16.0, 14.0, 16.0}
    };
    static final double[][] CHAMBER_UPPER_1 = CHAMBER_UPPER_0;
    static final double[][] CHAMBER_UPPER_2 = CHAMBER_UPPER_0;
    static final double[][] CHAMBER_UPPER_3 = CHAMBER_UPPER_0;
    static final double[][] CHAMBER_UPPER_4 = CHAMBER_UPPER_0;

    private RefinedMachineOutlineData() {
    }
}
