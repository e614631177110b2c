// Stand-in for Minecraft's RenderTypes: factories of the render types the mod draws with (not the real code).
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final RenderType LINES = new RenderType("lines", null);
    private static final RenderType SECONDARY_BLOCK_OUTLINE = new RenderType("secondary_block_outline", null);

    private RenderTypes() {
    }

    /**
     * Each call builds a new instance that equals any other with the same name and texture, while
     * Minecraft memoizes these per texture.
     */
    public static RenderType entityCutout(Identifier texture) {
        return new RenderType("entity_cutout", texture);
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return new RenderType("entity_translucent", texture);
    }

    public static RenderType entityTranslucentEmissive(Identifier texture) {
        return new RenderType("entity_translucent_emissive", texture);
    }

    public static RenderType lines() {
        return LINES;
    }

    public static RenderType secondaryBlockOutline() {
        return SECONDARY_BLOCK_OUTLINE;
    }
}
