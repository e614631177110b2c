/*
 * Writes the Mana Drill's cuboids as textured quads into a vertex consumer, one material per call.
 * renderMaterial picks cubes from ManaDrillModelData.CUBES by material and by the body and rotor
 * flags. renderCube builds each cube's eight corners and six faces, and emitQuad writes four
 * vertices per face with a normal computed from the face. Positions arrive in pixels and are
 * scaled to blocks; UVs arrive in pixels of a 16-pixel texture and are kept half a texel inside
 * its edges.
 */
package br.com.pritenix.industrialized.client.render.manadrill;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;

final class ManaDrillBlockbenchRenderer {

    private ManaDrillBlockbenchRenderer() {
    }

    static void renderMaterial(
            ManaDrillModelData.Material material,
            boolean body,
            boolean rotor,
            PoseStack poseStack,
            VertexConsumer buffer,
            int light,
            int overlay
    ) {
        for (ManaDrillModelData.Cube cube : ManaDrillModelData.CUBES) {
            // A cube is drawn when its material matches and either it is a rotor cube and rotor is
            // set, or it is a body cube and body is set; with both flags false nothing is emitted.
            if (cube.material() != material || ((!cube.rotor() || !rotor) && (cube.rotor() || !body))) continue;
            renderCube(cube, poseStack.last(), buffer, light, overlay);
        }
    }

    private static void renderCube(
            ManaDrillModelData.Cube cube,
            PoseStack.Pose pose,
            VertexConsumer buffer,
            int light,
            int overlay
    ) {
        float[] min = cube.from();
        float[] max = cube.to();
        Point negativeBottomLeft = point(min[0], min[1], min[2]);
        Point negativeBottomRight = point(max[0], min[1], min[2]);
        Point negativeTopLeft = point(min[0], max[1], min[2]);
        Point negativeTopRight = point(max[0], max[1], min[2]);
        Point positiveBottomLeft = point(min[0], min[1], max[2]);
        Point positiveBottomRight = point(max[0], min[1], max[2]);
        Point positiveTopLeft = point(min[0], max[1], max[2]);
        Point positiveTopRight = point(max[0], max[1], max[2]);

        // The face order must match the layout of the uvs array: four values per face in the order
        // -Z, +X, +Z, -X, +Y, -Y, so uvs needs at least 24 entries.
        Point[][] faces = {
                {negativeBottomLeft, negativeTopLeft, negativeTopRight, negativeBottomRight},             // -Z
                {negativeBottomRight, negativeTopRight, positiveTopRight, positiveBottomRight},          // +X
                {positiveBottomRight, positiveTopRight, positiveTopLeft, positiveBottomLeft},            // +Z
                {positiveBottomLeft, positiveTopLeft, negativeTopLeft, negativeBottomLeft},              // -X
                {negativeTopLeft, positiveTopLeft, positiveTopRight, negativeTopRight},                 // +Y
                {negativeBottomLeft, negativeBottomRight, positiveBottomRight, positiveBottomLeft}      // -Y
        };
        for (int face = 0; face < faces.length; face++) {
            int base = face * 4;
            float[] uv = cube.uvs();
            emitQuad(pose, buffer, light, overlay, faces[face], new float[]{uv[base], uv[base + 1], uv[base + 2], uv[base + 3]});
        }
    }

    private static void emitQuad(
            PoseStack.Pose pose,
            VertexConsumer buffer,
            int light,
            int overlay,
            Point[] quad,
            float[] uv
    ) {
        Normal normal = normal(quad[0], quad[1], quad[2]);
        // Each face lists its bottom corner first, so vertex 0 gets (uv[0], uv[3]) and the next
        // vertex, a top corner, gets (uv[0], uv[1]); uv[1] is therefore the top edge and uv[3] the
        // bottom edge.
        float[][] coordinates = {
                {uv[0], uv[3]},
                {uv[0], uv[1]},
                {uv[2], uv[1]},
                {uv[2], uv[3]}
        };
        for (int i = 0; i < quad.length; i++) {
            Point point = quad[i];
            buffer.addVertex(pose, point.x(), point.y(), point.z())
                    .setColor(0xFFFFFFFF)
                    .setUv(textureCoordinate(coordinates[i][0]), textureCoordinate(coordinates[i][1]))
                    .setOverlay(overlay)
                    .setLight(light)
                    .setNormal(pose, normal.x(), normal.y(), normal.z());
        }
    }

    private static float textureCoordinate(float sourcePixel) {
        // Maps pixel 0..16 onto 0.5..15.5 before dividing by 16. For example 0 gives 0.03125, 8
        // gives 0.5 and 16 gives 0.96875.
        float inset = 0.5F + Mth.clamp(sourcePixel / 16.0F, 0.0F, 1.0F) * 15.0F;
        return inset / 16.0F;
    }

    private static Point point(float x, float y, float z) {
        float scale = 1.0F / 16.0F;
        return new Point(x * scale, y * scale, z * scale);
    }

    private static Normal normal(Point a, Point b, Point c) {
        float abX = b.x() - a.x();
        float abY = b.y() - a.y();
        float abZ = b.z() - a.z();
        float acX = c.x() - a.x();
        float acY = c.y() - a.y();
        float acZ = c.z() - a.z();
        float x = abY * acZ - abZ * acY;
        float y = abZ * acX - abX * acZ;
        float z = abX * acY - abY * acX;
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        // A face with zero area falls back to +Y instead of dividing by a near-zero length.
        if (length < 1.0E-6F) return new Normal(0.0F, 1.0F, 0.0F);
        return new Normal(x / length, y / length, z / length);
    }

    private record Point(float x, float y, float z) {
    }

    private record Normal(float x, float y, float z) {
    }
}
