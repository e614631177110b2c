// Stand-in for the base mod's ArcaneEntityRenderState: an entity render state that keeps the entity and its yaw (not the real code).
package br.com.pritenix.api.client.render;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

public class ArcaneEntityRenderState<T extends Entity> extends EntityRenderState {
    public @Nullable T entity;
    public float yaw;
}
