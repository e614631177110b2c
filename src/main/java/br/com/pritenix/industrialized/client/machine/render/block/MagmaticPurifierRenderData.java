/*
 * Holds static final numeric tables and an atlas sprite path for the purifier's rendering. The
 * class only stores values and computes nothing, and its private constructor blocks instances from
 * outside it.
 */
package br.com.pritenix.industrialized.client.machine.render.block;

/** Immutable purification geometry and UV data for the Magmatic Purifier renderer. */
final class MagmaticPurifierRenderData {
    static final String ATLAS = "block/industrial_machines/magmatic_purifier_spout";

    static final float[] WORKPIECE = {5.0f, 6.0f, 4.0f, 11.0f, 12.0f, 10.0f};
    static final float[] LAVA_STREAM = {7.0f, 12.0f, 6.0f, 9.0f, 14.0f, 8.0f};
    static final float[] MOLTEN_CHANNEL = {4.0f, 3.0f, 5.0f, 12.0f, 4.0f, 13.0f};
    /**
     * Three rows of three values each.
     */
    static final float[][] TRAY = {
            {11.0f, 2.0f, 3.0f}, {8.0f, 2.0f, 3.0f}, {5.0f, 2.0f, 3.0f}
    };
    static final float SHUTTER_TRAVEL = 1.0f;
    /**
     * SHUTTER_DIRECTION, FROM, TO and UV each hold two entries, so the same index picks matching
     * data from all four.
     */
    static final float[] SHUTTER_DIRECTION = {-1.0f, 1.0f};
    static final float[][] FROM = {{6.0f, 13.0f, 6.0f}, {8.0f, 13.0f, 6.0f}};
    static final float[][] TO = {{8.0f, 14.0f, 8.0f}, {10.0f, 14.0f, 8.0f}};
    /**
     * Each of the two rows holds 24 values.
     */
    static final float[][] UV = {
            {0.26563f, 0.0625f, 0.29688f, 0.125f, 0.32813f, 0.0625f, 0.35938f, 0.125f, 0.39063f,
                    0.0625f, 0.42188f, 0.125f, 0.45313f, 0.0625f, 0.48438f, 0.125f, 0.01563f, 0.0625f, 0.04688f,
                    0.1875f, 0.07813f, 0.0625f, 0.10938f, 0.1875f},
            {0.51563f, 0.0625f, 0.54688f, 0.125f, 0.57813f, 0.0625f, 0.60938f, 0.125f, 0.64063f, 0.0625f,
                    0.67188f, 0.125f, 0.70313f, 0.0625f, 0.73438f, 0.125f, 0.14063f, 0.0625f, 0.17188f, 0.1875f,
                    0.20313f, 0.0625f, 0.23438f, 0.1875f}
    };

    private MagmaticPurifierRenderData() {
    }
}
