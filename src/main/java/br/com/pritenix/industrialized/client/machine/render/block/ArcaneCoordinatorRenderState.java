/*
 * Holds the data used to draw a Coordinator block: network and flow flags, mounting, facing, a
 * time value and the flows, each with an item render state and an optional fluid sprite.
 */
package br.com.pritenix.industrialized.client.machine.render.block;

import java.util.List;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class ArcaneCoordinatorRenderState extends BlockEntityRenderState {
    public boolean networkActive;
    public boolean flowActive;
    public boolean wallMounted;
    /**
     * Defaults to north, so a state whose facing is never set is not null.
     */
    public Direction facing = Direction.NORTH;
    /**
     * Starts as an empty immutable list, so it can be iterated before any flows are assigned.
     */
    public List<Flow> flows = List.of();
    public float time;

    /** One flow, with each endpoint stored relative to the Coordinator's block position. */
    public record Flow(Vec3 source, Vec3 destination, ItemStackRenderState item,
            @Nullable TextureAtlasSprite fluidSprite, int fluidColor, int kind, int sequence) {}
}
