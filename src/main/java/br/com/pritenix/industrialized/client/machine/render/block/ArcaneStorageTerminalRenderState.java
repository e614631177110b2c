/*
 * Holds the terminal's extracted facing, which defaults to north, and an active flag.
 */
package br.com.pritenix.industrialized.client.machine.render.block;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;

public final class ArcaneStorageTerminalRenderState extends BlockEntityRenderState {
    public Direction facing = Direction.NORTH;
    public boolean active;
}
