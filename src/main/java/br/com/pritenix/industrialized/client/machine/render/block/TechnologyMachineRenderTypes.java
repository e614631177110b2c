/*
 * Fixes the block atlas as the texture for the machine render types, and remaps sprite-space UVs
 * onto a named sprite inside that atlas.
 */
package br.com.pritenix.industrialized.client.machine.render.block;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.resources.model.Material;
import net.minecraft.resources.Identifier;

/**
 * Render types of the machine models, drawn from the block atlas, and the sprite wrapping that maps
 * a model's 0..1 UVs onto a sprite of that atlas.
 */
public final class TechnologyMachineRenderTypes {
    /**
     * The vanilla block atlas texture; both render types and every wrapped sprite use it.
     */
    private static final Identifier BLOCK_ATLAS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");

    /** Opaque geometry lit by the world. */
    public static final RenderType SOLID = RenderTypes.entityCutout(BLOCK_ATLAS);
    /** Geometry that glows regardless of world light. */
    public static final RenderType EMISSIVE = RenderTypes.entityTranslucentEmissive(BLOCK_ATLAS);

    private TechnologyMachineRenderTypes() {
    }

    /**
     * Wraps the consumer so UVs given in sprite space land inside the named block-atlas sprite.
     */
    public static VertexConsumer wrapSprite(Identifier sprite, VertexConsumer consumer) {
        // Builds a fresh Material on each call and looks up its sprite. The returned consumer
        // forwards to the given one with UVs remapped into the sprite's atlas region.
        return new Material(BLOCK_ATLAS, sprite).sprite().wrap(consumer);
    }
}
