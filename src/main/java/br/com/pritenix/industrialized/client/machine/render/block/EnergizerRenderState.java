/*
 * Holds the values the energizer renderer reads each frame.
 */
package br.com.pritenix.industrialized.client.machine.render.block;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.Direction;

/**
 * Per-frame snapshot of the energizer: active flag, facing, animation clock and the input item.
 */
public final class EnergizerRenderState extends BlockEntityRenderState {
    /**
     * Defaults to false and NORTH respectively until extraction sets them; time is the animation
     * clock passed in by extraction.
     */
    public boolean active;
    public Direction facing = Direction.NORTH;
    public float time;
    /**
     * Final and reused across frames; extraction clears and refills it.
     */
    public final ItemStackRenderState item = new ItemStackRenderState();
}
