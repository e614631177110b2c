// Stand-in for Minecraft's TextureAtlasSprite: a rectangle of a texture atlas that maps 0..1 UVs into the atlas (not the real code).
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.resources.Identifier;

public class TextureAtlasSprite {
    private final Identifier atlasLocation;
    private final Identifier contents;
    private final float u0;
    private final float v0;
    private final float u1;
    private final float v1;

    /**
     * Here the UV rectangle is passed in directly, while Minecraft's sprite works it out from its
     * contents' size and position in the atlas.
     */
    public TextureAtlasSprite(Identifier atlasLocation, Identifier contents, float u0, float v0, float u1, float v1) {
        this.atlasLocation = atlasLocation;
        this.contents = contents;
        this.u0 = u0;
        this.v0 = v0;
        this.u1 = u1;
        this.v1 = v1;
    }

    public Identifier atlasLocation() {
        return atlasLocation;
    }

    // Passes every vertex on, with its UV moved from sprite space (0..1) into the atlas rectangle.
    public VertexConsumer wrap(VertexConsumer delegate) {
        return new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
                delegate.addVertex(pose, x, y, z);
                return this;
            }

            @Override
            public VertexConsumer setColor(int color) {
                delegate.setColor(color);
                return this;
            }

            @Override
            public VertexConsumer setUv(float u, float v) {
                delegate.setUv(u0 + (u1 - u0) * u, v0 + (v1 - v0) * v);
                return this;
            }

            @Override
            public VertexConsumer setOverlay(int overlay) {
                delegate.setOverlay(overlay);
                return this;
            }

            @Override
            public VertexConsumer setLight(int light) {
                delegate.setLight(light);
                return this;
            }

            @Override
            public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
                delegate.setNormal(pose, x, y, z);
                return this;
            }

            @Override
            public VertexConsumer setLineWidth(float width) {
                delegate.setLineWidth(width);
                return this;
            }
        };
    }

    @Override
    public String toString() {
        return "TextureAtlasSprite[" + contents + " in " + atlasLocation + "]";
    }
}
