/*
 * Emits axis-aligned cuboid faces as textured quads into a VertexConsumer, converting model-unit
 * corners to block units and optionally pushing each face outward along its normal. emitFace picks
 * the four corners and normal of one face, emitQuad gives each corner a UV from the rectangle
 * after an optional quarter-turn rotation, and vertex writes one corner's attributes. No state is
 * kept, so calls can come in any order.
 */
package br.com.pritenix.industrialized.client.machine.render.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

final class GeneratedCuboidGeometry {
    private GeneratedCuboidGeometry() {
    }

    /**
     * Same as the full overload with no UV rotation.
     */
    static void emitFace(PoseStack.Pose pose, VertexConsumer vertices, int light, int overlay, int color, float[] from, float[] to, int face, float u0, float v0, float u1, float v1, float unitsPerBlock, float depthOffsetModelUnits) {
        emitFace(pose, vertices, light, overlay, color, from, to, face, u0, v0, u1, v1, unitsPerBlock, depthOffsetModelUnits, 0);
    }

    /**
     * Face indices map to normals 0 −Z, 1 +X, 2 +Z, 3 −X, 4 +Y, 5 −Y, and any other value throws
     * IllegalArgumentException; from and to are read at indices 0 to 2.
     */
    static void emitFace(PoseStack.Pose pose, VertexConsumer vertices, int light, int overlay, int color, float[] from, float[] to, int face, float u0, float v0, float u1, float v1, float unitsPerBlock, float depthOffsetModelUnits, int uvRotation) {
        float scale = 1.0F / unitsPerBlock;
        float x0 = from[0] * scale;
        float y0 = from[1] * scale;
        float z0 = from[2] * scale;
        float x1 = to[0] * scale;
        float y1 = to[1] * scale;
        float z1 = to[2] * scale;
        // The offset is scaled like the coordinates and added along each face's normal, so a
        // positive value lifts the face off the surface; with unitsPerBlock 16 and an offset of
        // 0.1, the face moves 0.00625 blocks.
        float offset = depthOffsetModelUnits * scale;

        switch (face) {
            case 0 -> emitQuad(pose, vertices, light, overlay, color, x0, y0, z0 - offset, x0, y1, z0 - offset, x1, y1, z0 - offset, x1, y0, z0 - offset, 0.0F, 0.0F, -1.0F, u0, v0, u1, v1, uvRotation);
            case 1 -> emitQuad(pose, vertices, light, overlay, color, x1 + offset, y0, z0, x1 + offset, y1, z0, x1 + offset, y1, z1, x1 + offset, y0, z1, 1.0F, 0.0F, 0.0F, u0, v0, u1, v1, uvRotation);
            case 2 -> emitQuad(pose, vertices, light, overlay, color, x1, y0, z1 + offset, x1, y1, z1 + offset, x0, y1, z1 + offset, x0, y0, z1 + offset, 0.0F, 0.0F, 1.0F, u0, v0, u1, v1, uvRotation);
            case 3 -> emitQuad(pose, vertices, light, overlay, color, x0 - offset, y0, z1, x0 - offset, y1, z1, x0 - offset, y1, z0, x0 - offset, y0, z0, -1.0F, 0.0F, 0.0F, u0, v0, u1, v1, uvRotation);
            case 4 -> emitQuad(pose, vertices, light, overlay, color, x0, y1 + offset, z0, x0, y1 + offset, z1, x1, y1 + offset, z1, x1, y1 + offset, z0, 0.0F, 1.0F, 0.0F, u0, v0, u1, v1, uvRotation);
            case 5 -> emitQuad(pose, vertices, light, overlay, color, x0, y0 - offset, z0, x1, y0 - offset, z0, x1, y0 - offset, z1, x0, y0 - offset, z1, 0.0F, -1.0F, 0.0F, u0, v0, u1, v1, uvRotation);
            default -> throw new IllegalArgumentException("Invalid cuboid face " + face);
        }
    }

    private static void emitQuad(PoseStack.Pose pose, VertexConsumer vertices, int light, int overlay, int color, float x0, float y0, float z0, float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, float normalX, float normalY, float normalZ, float u0, float v0, float u1, float v1, int uvRotation) {
        // Integer division drops partial turns, so 45 gives shift 0, 90 gives 1, and -90 wraps
        // through floorMod to 3.
        int shift = Math.floorMod(uvRotation / 90, 4);
        vertex(pose, vertices, light, overlay, color, x0, y0, z0, rotatedU(0, shift, u0, u1), rotatedV(0, shift, v0, v1), normalX, normalY, normalZ);
        vertex(pose, vertices, light, overlay, color, x1, y1, z1, rotatedU(1, shift, u0, u1), rotatedV(1, shift, v0, v1), normalX, normalY, normalZ);
        vertex(pose, vertices, light, overlay, color, x2, y2, z2, rotatedU(2, shift, u0, u1), rotatedV(2, shift, v0, v1), normalX, normalY, normalZ);
        vertex(pose, vertices, light, overlay, color, x3, y3, z3, rotatedU(3, shift, u0, u1), rotatedV(3, shift, v0, v1), normalX, normalY, normalZ);
    }

    /**
     * With shift 0, corners 0 to 3 get (u0,v1), (u0,v0), (u1,v0), (u1,v1); each shift step hands
     * every corner the UV of the corner before it, so shift 1 gives corner 0 (u1,v1).
     */
    private static float rotatedU(int corner, int shift, float u0, float u1) {
        return Math.floorMod(corner - shift, 4) < 2 ? u0 : u1;
    }

    private static float rotatedV(int corner, int shift, float v0, float v1) {
        int index = Math.floorMod(corner - shift, 4);
        return index == 0 || index == 3 ? v1 : v0;
    }

    /**
     * The setters after addVertex fill that vertex's attributes, so addVertex must come first; the
     * normal is transformed by the same pose as the position.
     */
    private static void vertex(PoseStack.Pose pose, VertexConsumer vertices, int light, int overlay, int color, float x, float y, float z, float u, float v, float normalX, float normalY, float normalZ) {
        vertices.addVertex(pose, x, y, z);
        vertices.setColor(color);
        vertices.setUv(u, v);
        vertices.setOverlay(overlay);
        vertices.setLight(light);
        vertices.setNormal(pose, normalX, normalY, normalZ);
    }
}
