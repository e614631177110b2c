/*
 * Carries crusher data from extraction to submission: facing, one light probe kept per state
 * object, wheel animation time and the active flag.
 */
package br.com.pritenix.industrialized.client.machine.render.block;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;

public final class CrusherRenderState extends BlockEntityRenderState {
    public Direction facing = Direction.NORTH;
    public final MachineLightProbe lighting = new MachineLightProbe();
    public float time;
    public boolean active;
}
