/*
 * Render state carrying only the connector's facing, which stays north until extraction sets it.
 */
package br.com.pritenix.industrialized.fabric.client.render.block;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;

public final class UniversalArcaneConnectorRenderState extends BlockEntityRenderState {
    public Direction facing = Direction.NORTH;
}
