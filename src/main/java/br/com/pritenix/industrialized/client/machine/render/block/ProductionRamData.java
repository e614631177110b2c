/*
 * Fixed data for the press ram, all in sixteenths of a block: a sprite name, a timeline of
 * vertical offsets and two cuboids with per-face UVs.
 */
package br.com.pritenix.industrialized.client.machine.render.block;

final class ProductionRamData {
    static final String ATLAS = "block/industrial_machines/mechanical_press_ram";
    /**
     * Pairs of progress and vertical offset: the ram rests, drops 8 to bottom out by 0.4167, holds
     * until 0.55, then rises back by 0.8833.
     */
    static final float[][] KEYFRAMES = {
            {0.00F, 0.00F}, {0.11666667F, 0.00F}, {0.16666667F, -0.503937F},
            {0.36666667F, -7.8110237F}, {0.41666666F, -8.00F},
            {0.55F, -8.00F}, {0.80F, -0.18897638F}, {0.8833333F, 0.00F},
            {1.00F, 0.00F}};
    /**
     * Min and max corners of each part; both start at y 18 or higher, above the block.
     */
    static final float[][] FROM = {
            {7.00F, 20.00F, 6.00F}, {4.00F, 18.00F, 3.00F}};
    static final float[][] TO = {
            {9.00F, 29.00F, 8.00F}, {12.00F, 20.00F, 11.00F}};
    /**
     * Per part, six faces of u0, v0, u1, v1; NaN marks a face that is not drawn.
     */
    static final float[][] UV = {
            {0.01563F,0.0625F,0.04688F,0.625F,0.07813F,0.0625F,0.10938F,0.625F,
                    0.14063F,0.0625F,0.17188F,0.625F,0.20313F,0.0625F,0.23438F,0.625F,
                    0.32813F,0.75F,0.35938F,0.875F,Float.NaN,Float.NaN,Float.NaN,Float.NaN},
            {0.57813F,0.0625F,0.70313F,0.1875F,0.73438F,0.0625F,0.85938F,0.1875F,
                    0.01563F,0.75F,0.14063F,0.875F,0.17188F,0.75F,0.29688F,0.875F,
                    0.26563F,0.0625F,0.39063F,0.5625F,0.42188F,0.0625F,0.54688F,0.5625F}};

    private ProductionRamData() {
    }
}
