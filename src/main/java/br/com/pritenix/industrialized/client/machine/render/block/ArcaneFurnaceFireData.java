/*
 * Constants for the furnace flame renderer: texture path, frame timing and plane bounds in block
 * units.
 */
package br.com.pritenix.industrialized.client.machine.render.block;

/**
 * Fixed frame and geometry constants for the furnace fire bitmap.
 */
final class ArcaneFurnaceFireData {
    static final String TEXTURE = "textures/block/industrial_machines/arcane_furnace_fire.png";
    static final int FRAMES = 4;
    /**
     * Each frame is shown for three ticks, so four frames loop every 12 ticks.
     */
    static final float FRAME_TICKS = 3.0F;
    static final float MIN_X = 4.0F / 16.0F;
    static final float MAX_X = 12.0F / 16.0F;
    static final float MIN_Y = 0.2188F;
    static final float MAX_Y = 0.6563F;
    static final float FRONT_Z = 0.2188F;
    static final float BACK_Z = 0.2969F;

    private ArcaneFurnaceFireData() {
    }
}
