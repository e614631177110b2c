/*
 * Holds what the energy battery renderer reads each frame: the facing (default north), the stored
 * energy fraction and the animation time.
 */
package br.com.pritenix.industrialized.fabric.client.render.block;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;

public final class EnergyBatteryRenderState extends BlockEntityRenderState {
    public Direction facing = Direction.NORTH;
    public float energyFraction;
    public float time;
}
