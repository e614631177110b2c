// Stand-in for Mojang's VertexConsumer: receives vertices one attribute at a time (not the real code).
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    /**
     * Abstract here, while Mojang's default body applies the pose matrix.
     */
    VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z);

    VertexConsumer setColor(int color);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setOverlay(int overlay);

    VertexConsumer setLight(int light);

    VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z);

    VertexConsumer setLineWidth(float width);
}
