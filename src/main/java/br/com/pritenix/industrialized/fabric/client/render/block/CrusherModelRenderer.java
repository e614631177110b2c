/*
 * Draws the crusher model from cube data in CrusherModelData, either placed in the world (turned
 * to its facing, rollers spinning) or as an item (a fixed pose per display context, no spin). Both
 * entry points push a pose, apply their outer transform, run renderModel and pop, so the caller's
 * pose stack comes back unchanged. renderModel submits one pass per render layer through
 * ArcaneRenderSubmission. Each pass walks the cubes, keeps only faces whose material belongs to
 * that layer, and maps each face's 0..32 source UVs into that material's tile of a shared texture
 * atlas.
 */
package br.com.pritenix.industrialized.fabric.client.render.block;

import br.com.pritenix.client.render.ArcaneRenderSubmission;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;

public final class CrusherModelRenderer {
    private static final Identifier MATERIAL_TEXTURE =
            Identifier.fromNamespaceAndPath("arcane_realms_industrialized", "textures/block/crusher/crusher_atlas.png");
    private static final RenderType SOLID_LAYER = RenderTypes.entityCutout(MATERIAL_TEXTURE);
    private static final RenderType EMISSIVE_LAYER = RenderTypes.entityTranslucentEmissive(MATERIAL_TEXTURE);
    /**
     * Light used for every emissive face, so glowing parts do not darken with the surrounding
     * light level.
     */
    private static final int FULL_LIGHT = 0x00F000F0;
    /**
     * Roller spin speed: at time 10 the front roller sits at 90 degrees and the rear at -90, since
     * the two turn in opposite directions.
     */
    private static final float ROLLER_DEGREES_PER_TICK = 9.0F;

    private CrusherModelRenderer() {
    }

    public static void renderPlaced(
            Direction facing,
            float time,
            boolean active,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int light,
            int overlay
    ) {
        poseStack.pushPose();
        rotateToFacing(poseStack, facing);
        renderModel(time, active, true, poseStack, collector, light, overlay);
        poseStack.popPose();
    }

    public static void renderItem(
            ItemDisplayContext displayContext,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int light,
            int overlay
    ) {
        poseStack.pushPose();
        applyItemTransform(displayContext, poseStack);
        // Items pass time 0, so applyRollerRotation skips the spin, and active false, so only the
        // solid pass runs; placed false selects the full CUBES list.
        renderModel(0.0F, false, false, poseStack, collector, light, overlay);
        poseStack.popPose();
    }

    private static void renderModel(
            float time,
            boolean active,
            boolean placed,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int light,
            int overlay
    ) {
        // The solid pass always runs with the given light; the emissive pass runs only while
        // active and uses FULL_LIGHT instead of the light argument.
        ArcaneRenderSubmission.submit(
                poseStack,
                collector,
                SOLID_LAYER,
                (localPoseStack, vertices) -> renderLayer(
                        CrusherModelData.Layer.SOLID,
                        time,
                        placed,
                        localPoseStack,
                        vertices,
                        light,
                        overlay
                )
        );

        if (active) {
            ArcaneRenderSubmission.submit(
                    poseStack,
                    collector,
                    EMISSIVE_LAYER,
                    (localPoseStack, vertices) -> renderLayer(
                            CrusherModelData.Layer.EMISSIVE,
                            time,
                            placed,
                            localPoseStack,
                            vertices,
                            FULL_LIGHT,
                            overlay
                    )
            );
        }
    }

    private static void renderLayer(
            CrusherModelData.Layer layer,
            float time,
            boolean placed,
            PoseStack poseStack,
            VertexConsumer vertices,
            int light,
            int overlay
    ) {
        // Placed models use lists already split by layer, while the item form scans all CUBES and
        // relies on hasLayer to drop cubes with no face in the current layer.
        for (CrusherModelData.Cube cube : placed
                ? (layer == CrusherModelData.Layer.SOLID ? CrusherModelData.PLACED_SOLID_CUBES : CrusherModelData.PLACED_EMISSIVE_CUBES)
                : CrusherModelData.CUBES) {
            if (hasLayer(cube, layer)) {
                renderCube(cube, layer, time, poseStack, vertices, light, overlay);
            }
        }
    }

    /**
     * True if at least one of the cube's face materials maps to the given layer; the face loop in
     * renderCube then filters the remaining faces one by one.
     */
    private static boolean hasLayer(CrusherModelData.Cube cube, CrusherModelData.Layer layer) {
        for (int material : cube.materials()) {
            if (materialLayer(material) == layer) {
                return true;
            }
        }

        return false;
    }

    private static CrusherModelData.Layer materialLayer(int material) {
        return CrusherModelData.MATERIALS[material].layer();
    }

    private static void renderCube(
            CrusherModelData.Cube cube,
            CrusherModelData.Layer layer,
            float time,
            PoseStack poseStack,
            VertexConsumer vertices,
            int light,
            int overlay
    ) {
        // The roller spin is pushed before the element's own rotation, so the element is rotated
        // about its origin first and the whole result then spins about the roller pivot. popPose
        // at the end keeps these transforms from leaking into the next cube.
        poseStack.pushPose();
        applyRollerRotation(poseStack, cube.part(), time);
        applyElementRotation(poseStack, cube.origin(), cube.rotation());

        float[] from = cube.from();
        float[] to = cube.to();
        float[] uvs = cube.uvs();

        for (int face = 0; face < 6; face++) {
            int material = cube.materials()[face];
            // A cube mixing solid and emissive materials is drawn across two passes, each emitting
            // only its own faces.
            if (materialLayer(material) != layer) {
                continue;
            }

            // Each face owns four consecutive uvs entries (u0, v0, u1, v1), so face 2 reads uvs[8]
            // through uvs[11].
            int uv = face * 4;
            GeneratedCuboidGeometry.emitFace(
                    poseStack.last(),
                    vertices,
                    light,
                    overlay,
                    0xFFFFFFFF,
                    from,
                    to,
                    face,
                    atlasU(material, uvs[uv]),
                    atlasV(material, uvs[uv + 1]),
                    atlasU(material, uvs[uv + 2]),
                    atlasV(material, uvs[uv + 3]),
                    16.0F,
                    cube.faceOffsets()[face]
            );
        }

        poseStack.popPose();
    }

    private static void applyRollerRotation(PoseStack poseStack, CrusherModelData.Part part, float time) {
        // A time of exactly 0, as used for items, means no spin; parts other than the two rollers
        // also stay still.
        if (part == CrusherModelData.Part.STATIC || time == 0.0F) {
            return;
        }

        if (part == CrusherModelData.Part.FRONT_ROLLER || part == CrusherModelData.Part.REAR_ROLLER) {
            float[] pivot = part == CrusherModelData.Part.FRONT_ROLLER
                    ? CrusherModelData.FRONT_ROLLER_PIVOT
                    : CrusherModelData.REAR_ROLLER_PIVOT;
            float direction = part == CrusherModelData.Part.FRONT_ROLLER ? 1.0F : -1.0F;
            translateModelUnits(poseStack, pivot[0], pivot[1], pivot[2]);
            // wrapDegrees keeps the angle bounded as time grows: time 25 gives 225 degrees,
            // wrapped to -135 for the front roller.
            poseStack.mulPose(Axis.XP.rotationDegrees(Mth.wrapDegrees(time * ROLLER_DEGREES_PER_TICK * direction)));
            translateModelUnits(poseStack, -pivot[0], -pivot[1], -pivot[2]);
        }
    }

    private static void applyElementRotation(PoseStack poseStack, float[] origin, float[] rotation) {
        // Elements with no rotation skip the translate pair entirely.
        if (rotation[0] == 0.0F && rotation[1] == 0.0F && rotation[2] == 0.0F) {
            return;
        }

        // Rotations are applied about origin, given in model units of 1/16 block, in X, then Y,
        // then Z order.
        translateModelUnits(poseStack, origin[0], origin[1], origin[2]);
        if (rotation[0] != 0.0F) poseStack.mulPose(Axis.XP.rotationDegrees(rotation[0]));
        if (rotation[1] != 0.0F) poseStack.mulPose(Axis.YP.rotationDegrees(rotation[1]));
        if (rotation[2] != 0.0F) poseStack.mulPose(Axis.ZP.rotationDegrees(rotation[2]));
        translateModelUnits(poseStack, -origin[0], -origin[1], -origin[2]);
    }

    // The atlas is a 4x3 grid of 72px tiles, each with a 4px gutter around the material.
    private static float atlasU(int material, float sourceU) {
        int tileX = material % 4;
        // Source UVs span 0..32 and are clamped, and the result spans 63 pixels from 4.5 to 67.5
        // inside the tile, half a pixel clear of the gutter on each side. For material 5 and
        // sourceU 16: tileX is 1 and pixel is 72 + 4.5 + 31.5 = 108, so U = 108 / 288 = 0.375.
        float normalized = Mth.clamp(sourceU / 32.0F, 0.0F, 1.0F);
        float pixel = tileX * 72
                + 4
                + ATLAS_HALF_PIXEL
                + normalized * 63.0F;
        return pixel / 288.0F;
    }

    private static float atlasV(int material, float sourceV) {
        // Rows come from material / 4 and the atlas is 216 pixels tall. Material 5 with sourceV 32
        // gives tileY 1 and pixel 72 + 4.5 + 63 = 139.5, so V is about 0.646.
        int tileY = material / 4;
        float normalized = Mth.clamp(sourceV / 32.0F, 0.0F, 1.0F);
        float pixel = tileY * 72
                + 4
                + ATLAS_HALF_PIXEL
                + normalized * 63.0F;
        return pixel / 216.0F;
    }

    private static void rotateToFacing(PoseStack poseStack, Direction facing) {
        // NORTH and any vertical facing keep the model's default orientation.
        float rotation = switch (facing) {
            case EAST -> -90.0F;
            case SOUTH -> 180.0F;
            case WEST -> 90.0F;
            default -> 0.0F;
        };

        // Rotating about the block center (0.5, 0, 0.5) keeps the turned model inside its block
        // space.
        poseStack.translate(0.5F, 0.0F, 0.5F);
        poseStack.mulPose(Axis.YP.rotationDegrees(rotation));
        poseStack.translate(-0.5F, 0.0F, -0.5F);
    }

    private static void applyItemTransform(ItemDisplayContext displayContext, PoseStack poseStack) {
        // Transforms between the two centering translations scale and rotate around the block
        // center instead of its corner.
        poseStack.translate(0.5F, 0.5F, 0.5F);

        switch (displayContext) {
            case GUI -> {
                poseStack.mulPose(Axis.XP.rotationDegrees(24.0F));
                poseStack.mulPose(Axis.YP.rotationDegrees(36.0F));
                poseStack.scale(0.72F, 0.72F, 0.72F);
            }
            case GROUND -> poseStack.scale(0.46F, 0.46F, 0.46F);
            case FIXED -> {
                poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
                poseStack.scale(0.78F, 0.78F, 0.78F);
            }
            case FIRST_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND -> {
                poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
                poseStack.translate(0.0F, -0.08F, 0.18F);
                poseStack.scale(0.58F, 0.58F, 0.58F);
            }
            case THIRD_PERSON_RIGHT_HAND, THIRD_PERSON_LEFT_HAND -> {
                poseStack.translate(0.0F, -0.15F, 0.05F);
                poseStack.scale(0.55F, 0.55F, 0.55F);
            }
            case HEAD -> poseStack.scale(0.62F, 0.62F, 0.62F);
            default -> poseStack.scale(0.68F, 0.68F, 0.68F);
        }

        poseStack.translate(-0.5F, -0.5F, -0.5F);
    }

    private static void translateModelUnits(PoseStack poseStack, float x, float y, float z) {
        // Model coordinates use 16 units per block, so 8 becomes 0.5.
        float scale = 1.0F / 16.0F;
        poseStack.translate(x * scale, y * scale, z * scale);
    }

    /**
     * Insets atlas coordinates by half a pixel so sampling at a tile edge stays off the gutter.
     */
    private static final float ATLAS_HALF_PIXEL = 0.5F;
}
