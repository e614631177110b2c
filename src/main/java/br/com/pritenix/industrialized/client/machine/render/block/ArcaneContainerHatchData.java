/*
 * Holds the fixed geometry of the arcane container hatch as five cuboids, which
 * ArcaneContainerModelRenderer reads. Row i of FROM and TO gives the two opposite corners of
 * cuboid i, and row i of UV gives its texture coordinates, so all three arrays must keep the same
 * row count and order.
 */
package br.com.pritenix.industrialized.client.machine.render.block;

final class ArcaneContainerHatchData {
    /**
     * Texture path that ArcaneContainerModelRenderer turns into its sprite id through
     * TechnologyContentIds.id.
     */
    static final String ATLAS = "block/arcane_network/arcane_container_hatch";
    /**
     * Lower corner (x, y, z) of each cuboid; in every row each value is below the matching TO
     * value.
     */
    static final float[][] FROM = {
            {5, 15, 6},
            {5, 15, 9},
            {10, 15, 7},
            {5, 15, 7},
            {6, 15, 7}
    };
    /**
     * Upper corner of the cuboid at the same index; the last cuboid reaches only 15.5 in y, so it
     * is half a unit thick.
     */
    static final float[][] TO = {
            {11, 16, 7},
            {11, 16, 10},
            {11, 16, 9},
            {6, 16, 9},
            {10, 15.5f, 9}
    };
    // Four UV values per face, six faces per cuboid; NaN marks a face that is not emitted.
    static final float[][] UV = {
            {0.39063f, 0.0625f, 0.48438f, 0.125f, 0.64063f, 0.3125f, 0.65625f, 0.375f, 0.51563f, 0.0625f, 0.60938f, 0.125f,
                    0.6875f, 0.3125f, 0.70313f, 0.375f, 0.64063f, 0.0625f, 0.73438f, 0.125f, 0.76563f, 0.0625f, 0.85938f, 0.125f},
            {0.89063f, 0.0625f, 0.98438f, 0.125f, 0.73438f, 0.3125f, 0.75f, 0.375f, 0.01563f, 0.3125f, 0.10938f, 0.375f,
                    0.78125f, 0.3125f, 0.79688f, 0.375f, 0.14063f, 0.3125f, 0.23438f, 0.375f, 0.26563f, 0.3125f, 0.35938f, 0.375f},
            {Float.NaN, Float.NaN, Float.NaN, Float.NaN, 0.39063f, 0.3125f, 0.42188f, 0.375f, Float.NaN, Float.NaN, Float.NaN, Float.NaN,
                    0.45313f, 0.3125f, 0.48438f, 0.375f, 0.20313f, 0.0625f, 0.21875f, 0.1875f, 0.25f, 0.0625f, 0.26563f, 0.1875f},
            {Float.NaN, Float.NaN, Float.NaN, Float.NaN, 0.51563f, 0.3125f, 0.54688f, 0.375f, Float.NaN, Float.NaN, Float.NaN, Float.NaN,
                    0.57813f, 0.3125f, 0.60938f, 0.375f, 0.29688f, 0.0625f, 0.3125f, 0.1875f, 0.34375f, 0.0625f, 0.35938f, 0.1875f},
            {Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN,
                    Float.NaN, Float.NaN, Float.NaN, Float.NaN, 0.01563f, 0.0625f, 0.07813f, 0.1875f, 0.10938f, 0.0625f, 0.17188f, 0.1875f}
    };

    private ArcaneContainerHatchData() {
    }
}
