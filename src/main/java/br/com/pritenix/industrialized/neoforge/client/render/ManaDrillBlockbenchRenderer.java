/*
 * Writes raw quads for the mana drill's cuboid model straight into a vertex consumer.
 * renderMaterial walks the ManaDrillModelData cube list and draws only the cubes of one material
 * that belong to the requested parts, body or rotor. Each cube becomes six quads. Corner positions
 * are scaled from sixteenths of a block to block units, and each face's UVs come from four floats
 * in the cube's UV array. Each face's normal is computed from its own corners.
 */
package br.com.pritenix.industrialized.neoforge.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;

final class ManaDrillBlockbenchRenderer {
    private ManaDrillBlockbenchRenderer() {
    }

    static void renderMaterial(
            final ManaDrillModelData.Material material,
            final boolean renderBody,
            final boolean renderRotor,
            final PoseStack poseStack,
            final VertexConsumer vertices,
            final int light,
            final int overlay
    ) {
        // Every call scans the whole cube list, so each material needs its own call, and a cube
        // lands only in its own material's pass.
        for (final ManaDrillModelData.Cube cube : ManaDrillModelData.CUBES) {
            if (cube.material() == material && renderPart(cube, renderBody, renderRotor)) {
                renderCube(cube, poseStack.last(), vertices, light, overlay);
            }
        }
    }

    private static boolean renderPart(
            final ManaDrillModelData.Cube cube,
            final boolean renderBody,
            final boolean renderRotor
    ) {
        // Each cube counts as either rotor or body; with both flags true, every cube of the
        // material is drawn.
        return cube.rotor() ? renderRotor : renderBody;
    }

    private static void renderCube(
            final ManaDrillModelData.Cube cube,
            final PoseStack.Pose pose,
            final VertexConsumer vertices,
            final int light,
            final int overlay
    ) {
        final float[] from = cube.from();
        final float[] to = cube.to();
        // Corner names: n/s means the from/to z side, b/t the from/to y side, and l/r the from/to
        // x side.
        final Point nbl = point(from[0], from[1], from[2]);
        final Point nbr = point(to[0], from[1], from[2]);
        final Point ntl = point(from[0], to[1], from[2]);
        final Point ntr = point(to[0], to[1], from[2]);
        final Point sbl = point(from[0], from[1], to[2]);
        final Point sbr = point(to[0], from[1], to[2]);
        final Point stl = point(from[0], to[1], to[2]);
        final Point str = point(to[0], to[1], to[2]);

        // Face order is from-z, to-x, to-z, from-x, top, bottom. The UV array is read in this same
        // order at four floats per face, so it needs at least 24 entries.
        final Point[][] faces = {
                {nbl, ntl, ntr, nbr},
                {nbr, ntr, str, sbr},
                {sbr, str, stl, sbl},
                {sbl, stl, ntl, nbl},
                {ntl, stl, str, ntr},
                {nbl, nbr, sbr, sbl}
        };

        for (int faceIndex = 0; faceIndex < faces.length; faceIndex++) {
            // For example, face 2 (to-z) reads uvs[8] through uvs[11].
            final int uvOffset = faceIndex * 4;
            final float[] uvs = cube.uvs();
            emitQuad(
                    pose,
                    vertices,
                    light,
                    overlay,
                    faces[faceIndex],
                    new float[] {
                            uvs[uvOffset],
                            uvs[uvOffset + 1],
                            uvs[uvOffset + 2],
                            uvs[uvOffset + 3]
                    }
            );
        }
    }

    private static void emitQuad(
            final PoseStack.Pose pose,
            final VertexConsumer vertices,
            final int light,
            final int overlay,
            final Point[] points,
            final float[] uv
    ) {
        final Normal normal = normal(points[0], points[1], points[2]);
        // uv holds u1, v1, u2, v2. The four corners get (u1,v2), (u1,v1), (u2,v1), (u2,v2), in the
        // order each face lists its points.
        final float[][] coordinates = {
                {uv[0], uv[3]},
                {uv[0], uv[1]},
                {uv[2], uv[1]},
                {uv[2], uv[3]}
        };
        for (int index = 0; index < points.length; index++) {
            final Point point = points[index];
            vertices.addVertex(pose, point.x(), point.y(), point.z())
                    .setColor(0xFFFFFFFF)
                    .setUv(textureCoordinate(coordinates[index][0]), textureCoordinate(coordinates[index][1]))
                    .setOverlay(overlay)
                    .setLight(light)
                    .setNormal(pose, normal.x(), normal.y(), normal.z());
        }
    }

    private static float textureCoordinate(final float sourcePixel) {
        // Maps source pixels 0..16 into 0.5..15.5 of a 16-pixel texture, a half-pixel inset from
        // the edges, then into 0..1. For example, 0 gives 0.03125, 8 gives 0.5 and 16 gives
        // 0.96875. Values outside 0..16 are clamped.
        final float pixel = 0.5f + Mth.clamp(sourcePixel / 16.0f, 0.0f, 1.0f) * 15.0f;
        return pixel / 16.0f;
    }

    private static Point point(final float x, final float y, final float z) {
        final float scale = 1.0f / 16.0f;
        // Model coordinates are in sixteenths of a block, so 8 becomes 0.5.
        return new Point(x * scale, y * scale, z * scale);
    }

    private static Normal normal(final Point first, final Point second, final Point third) {
        final float ux = second.x() - first.x();
        final float uy = second.y() - first.y();
        final float uz = second.z() - first.z();
        final float vx = third.x() - first.x();
        final float vy = third.y() - first.y();
        final float vz = third.z() - first.z();
        // Cross product of (second - first) and (third - first); the face's point order decides
        // which way it points.
        final float x = uy * vz - uz * vy;
        final float y = uz * vx - ux * vz;
        final float z = ux * vy - uy * vx;
        final float length = (float) Math.sqrt(x * x + y * y + z * z);
        // A face with no area, such as on a flat cube, gives an almost zero cross product. It
        // falls back to straight up instead of dividing by a near-zero length.
        if (length < 1.0e-6f) {
            return new Normal(0.0f, 1.0f, 0.0f);
        }
        return new Normal(x / length, y / length, z / length);
    }

    private record Point(float x, float y, float z) {
    }

    private record Normal(float x, float y, float z) {
    }
}
