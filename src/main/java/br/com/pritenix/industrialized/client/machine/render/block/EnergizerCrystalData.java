/*
 * Holds the generated model data for the energizer crystal: five cuboids and the constants
 * EnergizerBlockEntityRenderer uses to bob and spin the crystal and to place the input item.
 * PIVOTS, ROTATIONS, FROM, TO and UV are index-aligned per cube. The renderer loops over
 * FROM.length, so each array must keep at least as many rows as FROM.
 */
package br.com.pritenix.industrialized.client.machine.render.block;

final class EnergizerCrystalData {
    static final String ATLAS = "block/industrial_machines/energizer_crystal";

    /**
     * Crystal centre in blocks: 8.5, 7.5 and 4.5 sixteenths, the same point as the pivot of cubes
     * 0, 1 and 4.
     */
    static final float CENTER_X = 0.53125F;
    static final float CENTER_Y = 0.46875F;
    static final float CENTER_Z = 0.28125F;
    /**
     * A quarter pixel, 0.25 / 16 of a block.
     */
    static final float BOB_HEIGHT = 0.015625F;
    static final float[][] PIVOTS = new float[][]{{8.5F, 7.5F, 4.5F}, {8.5F, 7.5F, 4.5F}, {8.5F, 9.5F, 4.0F}, {8.5F, 5.5F, 4.0F}, {8.5F, 7.5F, 4.5F}};
    /**
     * Degrees per cube as {x, y, z}; cube 2, for example, turns 40° about X and 45° about Z.
     */
    static final float[][] ROTATIONS = new float[][]{{0.0F, 0.0F, 45.0F}, {45.0F, 0.0F, 0.0F}, {40.0F, 0.0F, 45.0F}, {40.0F, 0.0F, -45.0F}, {0.0F, 45.0F, 0.0F}};

    /**
     * Item spot in blocks: 8, 4.75 and 1.5 sixteenths.
     */
    static final float INPUT_X = 0.5F;
    static final float INPUT_Y = 0.296875F;
    static final float INPUT_Z = 0.09375F;
    static final float INPUT_SCALE = 0.08F;
    /**
     * FROM and TO are opposite corners in sixteenths. Cube 0 spans 7..10, 6..9 and 4..5, a 3 × 3 ×
     * 1 block of pixels.
     */
    static final float[][] FROM = new float[][]{{7.0F, 6.0F, 4.0F}, {8.0F, 6.0F, 3.0F}, {8.0F, 9.0F, 3.0F}, {8.0F, 5.0F, 3.0F}, {8.0F, 5.0F, 4.0F}};
    static final float[][] TO = new float[][]{{10.0F, 9.0F, 5.0F}, {9.0F, 9.0F, 6.0F}, {9.0F, 10.0F, 5.0F}, {9.0F, 6.0F, 5.0F}, {9.0F, 10.0F, 5.0F}};
    /**
     * Twenty-four texture fractions per cube, four per face for six faces; a NaN first value would
     * skip that face. Cube 0's face 0 stores 0.20313, 0.0625, 0.25, 0.25 and is drawn with u
     * running from 0.25 to 0.20313.
     */
    static final float[][] UV = new float[][]{{0.20313F, 0.0625F, 0.25F, 0.25F, 0.51563F, 0.0625F, 0.53125F, 0.25F, 0.28125F, 0.0625F, 0.32813F, 0.25F, 0.5625F, 0.0625F, 0.57813F, 0.25F, 0.01563F, 0.5F, 0.0625F, 0.5625F, 0.09375F, 0.5F, 0.14063F, 0.5625F}, {0.60938F, 0.0625F, 0.625F, 0.25F, 0.35938F, 0.0625F, 0.40625F, 0.25F, 0.65625F, 0.0625F, 0.67188F, 0.25F, 0.4375F, 0.0625F, 0.48438F, 0.25F, 0.70313F, 0.0625F, 0.71875F, 0.25F, 0.75F, 0.0625F, 0.76563F, 0.25F}, {0.42188F, 0.5F, 0.4375F, 0.5625F, 0.17188F, 0.5F, 0.20313F, 0.5625F, 0.46875F, 0.5F, 0.48438F, 0.5625F, 0.23438F, 0.5F, 0.26563F, 0.5625F, 0.79688F, 0.0625F, 0.8125F, 0.1875F, 0.84375F, 0.0625F, 0.85938F, 0.1875F}, {0.51563F, 0.5F, 0.53125F, 0.5625F, 0.29688F, 0.5F, 0.32813F, 0.5625F, 0.5625F, 0.5F, 0.57813F, 0.5625F, 0.35938F, 0.5F, 0.39063F, 0.5625F, 0.89063F, 0.0625F, 0.90625F, 0.1875F, 0.9375F, 0.0625F, 0.95313F, 0.1875F}, {0.01563F, 0.0625F, 0.03125F, 0.375F, 0.0625F, 0.0625F, 0.07813F, 0.375F, 0.10938F, 0.0625F, 0.125F, 0.375F, 0.15625F, 0.0625F, 0.17188F, 0.375F, 0.60938F, 0.5F, 0.625F, 0.5625F, 0.65625F, 0.5F, 0.67188F, 0.5625F}};

    private EnergizerCrystalData() {
    }
}
