/*
 * Holds the per-frame values a laser crafter renderer draws from: an active flag, facing, nine
 * ingredient item states, a result item state, and a time value.
 */
package br.com.pritenix.industrialized.client.machine.render.block;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.Direction;

public final class LaserCrafterRenderState extends BlockEntityRenderState {
    public boolean active;
    public Direction facing = Direction.NORTH;
    public final ItemStackRenderState[] ingredients = new ItemStackRenderState[9];
    public final ItemStackRenderState result = new ItemStackRenderState();
    public int ingredientCount;
    public float time;

    /**
     * Fills every slot up front so each entry starts non-null.
     */
    public LaserCrafterRenderState() {
        for (int index = 0; index < ingredients.length; index++) {
            ingredients[index] = new ItemStackRenderState();
        }
    }
}
