/*
 * Holds the values the arcane furnace renderer reads each frame.
 */
package br.com.pritenix.industrialized.client.machine.render.block;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;

/**
 * Per-frame snapshot of the arcane furnace: facing, lit flag and animation clock.
 */
public final class ArcaneFurnaceRenderState extends BlockEntityRenderState {
    /**
     * Defaults to NORTH until extraction sets it.
     */
    public Direction facing = Direction.NORTH;
    public boolean lit;
    public float time;
}
