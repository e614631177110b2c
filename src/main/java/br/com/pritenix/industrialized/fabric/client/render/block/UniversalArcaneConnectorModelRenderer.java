/*
 * Draws the universal arcane connector as textured cuboids through ArcaneRenderSubmission, with a
 * cutout solid layer and a full-bright emissive layer that share one atlas. As a placed block it
 * rotates to the block's facing and submits only the emissive layer over PLACED_EMISSIVE_CUBES. As
 * an item it applies a display-context transform and submits both layers over the full CUBES list.
 * Each face draws in the layer its material declares, with untinted white, and its material index
 * selects a tile in a 4 by 2 atlas where the source UVs are remapped.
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

public final class UniversalArcaneConnectorModelRenderer {
    private static final Identifier MATERIAL_TEXTURE = Identifier.fromNamespaceAndPath(
        "arcane_realms_industrialized",
        "textures/block/universal_arcane_connector/universal_arcane_connector_atlas.png"
    );
    private static final RenderType SOLID_LAYER = RenderTypes.entityCutout(MATERIAL_TEXTURE);
    private static final RenderType EMISSIVE_LAYER =
        RenderTypes.entityTranslucentEmissive(MATERIAL_TEXTURE);
    /**
     * Packed light given to emissive faces in place of the world light.
     */
    private static final int FULL_LIGHT = 0x00F000F0;

    private UniversalArcaneConnectorModelRenderer() {
    }

    public static void renderPlaced(
        Direction facing,
        PoseStack poseStack,
        SubmitNodeCollector collector,
        int light,
        int overlay
    ) {
        // The push and pop keep the facing rotation from leaking into the caller's pose.
        poseStack.pushPose();
        rotateToFacing(poseStack, facing);
        renderModel(true, poseStack, collector, light, overlay);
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
        renderModel(false, poseStack, collector, light, overlay);
        poseStack.popPose();
    }

    private static void renderModel(
        boolean placed,
        PoseStack poseStack,
        SubmitNodeCollector collector,
        int light,
        int overlay
    ) {
        // The solid pass runs only for the item; the placed block draws its emissive parts alone.
        if (!placed) {
            ArcaneRenderSubmission.submit(
                poseStack,
                collector,
                SOLID_LAYER,
                (currentPose, vertices) -> renderLayer(
                    UniversalArcaneConnectorModelData.Layer.SOLID,
                    false,
                    currentPose,
                    vertices,
                    light,
                    overlay
                )
            );
        }
        // Emissive faces always draw with FULL_LIGHT, whatever light the caller passed in.
        ArcaneRenderSubmission.submit(
            poseStack,
            collector,
            EMISSIVE_LAYER,
            (currentPose, vertices) -> renderLayer(
                UniversalArcaneConnectorModelData.Layer.EMISSIVE,
                placed,
                currentPose,
                vertices,
                FULL_LIGHT,
                overlay
            )
        );
    }

    private static void renderLayer(
        UniversalArcaneConnectorModelData.Layer layer,
        boolean placed,
        PoseStack poseStack,
        VertexConsumer vertices,
        int light,
        int overlay
    ) {
        // The placed list feeds the emissive-only placed path; the item path scans every cube and
        // filters by layer.
        UniversalArcaneConnectorModelData.Cube[] cubes = placed
            ? UniversalArcaneConnectorModelData.PLACED_EMISSIVE_CUBES
            : UniversalArcaneConnectorModelData.CUBES;
        for (UniversalArcaneConnectorModelData.Cube cube : cubes) {
            // Cubes with no face in this layer are skipped before any pose push.
            if (hasLayer(cube, layer)) {
                renderCube(cube, layer, poseStack, vertices, light, overlay);
            }
        }
    }

    private static boolean hasLayer(
        UniversalArcaneConnectorModelData.Cube cube,
        UniversalArcaneConnectorModelData.Layer layer
    ) {
        for (int material : cube.materials()) {
            if (UniversalArcaneConnectorModelData.MATERIALS[material].layer() == layer) {
                return true;
            }
        }
        return false;
    }

    private static void renderCube(
        UniversalArcaneConnectorModelData.Cube cube,
        UniversalArcaneConnectorModelData.Layer layer,
        PoseStack poseStack,
        VertexConsumer vertices,
        int light,
        int overlay
    ) {
        poseStack.pushPose();
        applyElementRotation(poseStack, cube.origin(), cube.rotation());
        float[] from = cube.from();
        float[] to = cube.to();
        float[] uvs = cube.uvs();
        for (int faceIndex = 0; faceIndex < 6; faceIndex++) {
            int material = cube.materials()[faceIndex];
            // Faces whose material belongs to the other layer are left for that layer's pass.
            if (UniversalArcaneConnectorModelData.MATERIALS[material].layer() != layer) {
                continue;
            }
            int uvOffset = faceIndex * 4;
            GeneratedCuboidGeometry.emitFace(
                poseStack.last(),
                vertices,
                light,
                overlay,
                0xFFFFFFFF,
                from,
                to,
                faceIndex,
                atlasU(material, uvs[uvOffset]),
                atlasV(material, uvs[uvOffset + 1]),
                atlasU(material, uvs[uvOffset + 2]),
                atlasV(material, uvs[uvOffset + 3]),
                16.0F,
                0.0F
            );
        }
        poseStack.popPose();
    }

    /**
     * Rotates about the element's origin, in model units of 1/16 block, applying X, then Y, then
     * Z; an all-zero rotation leaves the pose unchanged.
     */
    private static void applyElementRotation(PoseStack poseStack, float[] origin, float[] rotation) {
        if (rotation[0] == 0.0F && rotation[1] == 0.0F && rotation[2] == 0.0F) {
            return;
        }
        translateModelUnits(poseStack, origin[0], origin[1], origin[2]);
        if (rotation[0] != 0.0F) {
            poseStack.mulPose(Axis.XP.rotationDegrees(rotation[0]));
        }
        if (rotation[1] != 0.0F) {
            poseStack.mulPose(Axis.YP.rotationDegrees(rotation[1]));
        }
        if (rotation[2] != 0.0F) {
            poseStack.mulPose(Axis.ZP.rotationDegrees(rotation[2]));
        }
        translateModelUnits(poseStack, -origin[0], -origin[1], -origin[2]);
    }

    /**
     * The column is material % 4 across a 288-pixel-wide atlas of 72-pixel tiles; a source U in
     * 0..32 maps into 63 pixels starting 4.5 pixels inside the tile. U 32 on material 0 gives
     * pixel 67.5, about 0.234.
     */
    private static float atlasU(int material, float sourceU) {
        int tileX = material % 4;
        float normalized =
            Mth.clamp(sourceU / 32.0F, 0.0F, 1.0F);
        float pixel = tileX * 72
            + 4
            + 0.5F
            + normalized * 63.0F;
        return pixel / 288.0F;
    }

    /**
     * The row is material / 4 over a 144-pixel height, so material indices 0 to 7 fall inside the
     * atlas; material 4 with V 0 gives 76.5 / 144, about 0.531.
     */
    private static float atlasV(int material, float sourceV) {
        int tileY = material / 4;
        float normalized =
            Mth.clamp(sourceV / 32.0F, 0.0F, 1.0F);
        float pixel = tileY * 72
            + 4
            + 0.5F
            + normalized * 63.0F;
        return pixel / 144.0F;
    }

    /**
     * Rotates about the block centre: the three horizontal directions other than north turn about
     * Y, UP and DOWN tip the model about X, and NORTH is left as is.
     */
    private static void rotateToFacing(PoseStack poseStack, Direction facing) {
        poseStack.translate(0.5F, 0.5F, 0.5F);
        switch (facing) {
            case EAST -> poseStack.mulPose(Axis.YP.rotationDegrees(-90.0F));
            case SOUTH -> poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
            case WEST -> poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
            case UP -> poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            case DOWN -> poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
            default -> {
            }
        }
        poseStack.translate(-0.5F, -0.5F, -0.5F);
    }

    /**
     * Applies a per-context rotation, scale and offset about the block centre, so scaling grows or
     * shrinks the model around its middle. HEAD scales by 1 and is therefore unchanged, and any
     * context not listed gets a 1.08 scale.
     */
    private static void applyItemTransform(ItemDisplayContext displayContext, PoseStack poseStack) {
        poseStack.translate(0.5F, 0.5F, 0.5F);
        switch (displayContext) {
            case GUI -> {
                poseStack.mulPose(Axis.XP.rotationDegrees(22.0F));
                poseStack.mulPose(Axis.YP.rotationDegrees(205.0F));
                poseStack.scale(1.25F, 1.25F, 1.25F);
            }
            case GROUND -> poseStack.scale(0.82F, 0.82F, 0.82F);
            case FIXED -> {
                poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
                poseStack.scale(1.28F, 1.28F, 1.28F);
            }
            case FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND -> {
                poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
                poseStack.translate(0.0F, -0.05F, 0.08F);
                poseStack.scale(0.92F, 0.92F, 0.92F);
            }
            case THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND -> {
                poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
                poseStack.translate(0.0F, -0.08F, 0.03F);
                poseStack.scale(0.86F, 0.86F, 0.86F);
            }
            case HEAD -> poseStack.scale(1.0F, 1.0F, 1.0F);
            default -> poseStack.scale(1.08F, 1.08F, 1.08F);
        }
        poseStack.translate(-0.5F, -0.5F, -0.5F);
    }

    /**
     * Sixteen model units make one block.
     */
    private static void translateModelUnits(PoseStack poseStack, float x, float y, float z) {
        float scale = 0.0625F;
        poseStack.translate(x * scale, y * scale, z * scale);
    }
}
