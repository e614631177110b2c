/*
 * Carries the connector's facing and face lighting from extraction to submission; facing starts at
 * NORTH, the unrotated orientation.
 */
package br.com.pritenix.industrialized.client.machine.render.block;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;

public final class UniversalArcaneConnectorRenderState extends BlockEntityRenderState {
    public Direction facing = Direction.NORTH;
    public final MachineLightProbe lighting = new MachineLightProbe();
}
