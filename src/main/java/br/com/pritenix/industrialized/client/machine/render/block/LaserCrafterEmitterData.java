/*
 * Holds the fixed block-local point where the laser beam starts, which the crafter renderer reads
 * into BEAM_ORIGIN.
 */
package br.com.pritenix.industrialized.client.machine.render.block;

/** Emitter coordinates in block-local space. */
final class LaserCrafterEmitterData {
    static final double X = 0.5;
    static final double Y = 0.5;
    static final double Z = 0.0;

    private LaserCrafterEmitterData() {
    }
}
