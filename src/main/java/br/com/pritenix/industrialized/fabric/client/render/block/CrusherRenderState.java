/*
 * Per-frame crusher snapshot filled by extractRenderState and read by submit; facing defaults to
 * NORTH.
 */
package br.com.pritenix.industrialized.fabric.client.render.block;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;

public final class CrusherRenderState extends BlockEntityRenderState {
    public Direction facing = Direction.NORTH;
    public float time;
    public boolean active;
}
