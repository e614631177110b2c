/*
 * Draws the connector model from the cube arrays in UniversalArcaneConnectorModelData, either
 * turned to a placed block's facing or unrotated for an item. renderPlaced and renderItem wrap a
 * pose push and pop around renderModel, which hands one or two layer passes to
 * ArcaneRenderSubmission. Each pass walks a cube array through renderLayer and renderCube, and
 * only faces whose material belongs to that layer are emitted. atlasU and atlasV map each face's
 * logical UVs into its material's cell of one shared atlas sprite. Face light comes from a
 * MachineLightProbe when one is given, otherwise from a single packed value.
 */
package br.com.pritenix.industrialized.client.machine.render.block;

import br.com.pritenix.api.client.render.ArcaneRenderSubmission;
import br.com.pritenix.industrialized.machine.TechnologyContentIds;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public final class UniversalArcaneConnectorModelRenderer {
    private static final Identifier MATERIAL_SPRITE =
            TechnologyContentIds.id("block/universal_arcane_connector/universal_arcane_connector_atlas");
    private static final RenderType SOLID_LAYER = TechnologyMachineRenderTypes.SOLID;
    private static final RenderType EMISSIVE_LAYER = TechnologyMachineRenderTypes.EMISSIVE;
    /**
     * Packed light passed to every emissive face, so that layer ignores both the probe and the
     * caller's light.
     */
    private static final int FULL_LIGHT = 15728880;

    private UniversalArcaneConnectorModelRenderer() {
    }

    public static void renderPlaced(
            Direction facing,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            MachineLightProbe lightProbe,
            int combinedOverlay
    ) {
        // The push and pop keep the facing rotation from leaking into the caller's pose stack.
        poseStack.pushPose();
        rotateToFacing(poseStack, facing);
        renderModel(true, facing, lightProbe, 0, poseStack, collector, combinedOverlay);
        poseStack.popPose();
    }

    public static void renderItem(
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int packedLight,
            int combinedOverlay
    ) {
        poseStack.pushPose();
        // Items get no probe, so every solid face uses packedLight, and NORTH means no facing
        // rotation is applied.
        renderModel(false, Direction.NORTH, null, packedLight, poseStack, collector, combinedOverlay);
        poseStack.popPose();
    }

    private static void renderModel(
            boolean placedFacings,
            Direction facing,
            MachineLightProbe lightProbe,
            int packedLight,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int combinedOverlay
    ) {
        // The solid pass is submitted only for items; a placed connector gets only the emissive
        // pass, which draws PLACED_EMISSIVE_CUBES.
        if (!placedFacings) {
            ArcaneRenderSubmission.submit(
                    poseStack,
                    collector,
                    SOLID_LAYER,
                    (pose, vertexBuilder) -> renderLayer(
                            UniversalArcaneConnectorModelData.Layer.SOLID,
                            false,
                            facing,
                            lightProbe,
                            pose,
                            TechnologyMachineRenderTypes.wrapSprite(MATERIAL_SPRITE, vertexBuilder),
                            packedLight,
                            combinedOverlay
                    )
            );
        }
        // Emissive faces get null for the probe and FULL_LIGHT, so renderCube lights them
        // uniformly whatever the surroundings are.
        ArcaneRenderSubmission.submit(
                poseStack,
                collector,
                EMISSIVE_LAYER,
                (pose, vertexBuilder) -> renderLayer(
                        UniversalArcaneConnectorModelData.Layer.EMISSIVE,
                        placedFacings,
                        facing,
                        null,
                        pose,
                        TechnologyMachineRenderTypes.wrapSprite(MATERIAL_SPRITE, vertexBuilder),
                        FULL_LIGHT,
                        combinedOverlay
                )
        );
    }

    private static void renderLayer(
            UniversalArcaneConnectorModelData.Layer layer,
            boolean placedFacings,
            Direction facing,
            MachineLightProbe lightProbe,
            PoseStack poseStack,
            VertexConsumer vertexBuilder,
            int packedLight,
            int combinedOverlay
    ) {
        // Placed rendering uses the separate PLACED_EMISSIVE_CUBES array; items use CUBES for both
        // the solid and emissive passes.
        UniversalArcaneConnectorModelData.Cube[] cubes =
                placedFacings ? UniversalArcaneConnectorModelData.PLACED_EMISSIVE_CUBES : UniversalArcaneConnectorModelData.CUBES;
        for (UniversalArcaneConnectorModelData.Cube cube : cubes) {
            // Cubes with no face in this layer are skipped, which avoids an empty push and pop in
            // renderCube.
            if (hasLayer(cube, layer)) {
                renderCube(cube, layer, facing, lightProbe, poseStack, vertexBuilder, packedLight, combinedOverlay);
            }
        }
    }

    private static boolean hasLayer(
            UniversalArcaneConnectorModelData.Cube cube,
            UniversalArcaneConnectorModelData.Layer layer
    ) {
        // True as soon as any one of the six face materials belongs to the layer.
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
            Direction facing,
            MachineLightProbe lightProbe,
            PoseStack poseStack,
            VertexConsumer vertexBuilder,
            int packedLight,
            int combinedOverlay
    ) {
        poseStack.pushPose();
        applyElementRotation(poseStack, cube.origin(), cube.rotation());
        float[] from = cube.from();
        float[] to = cube.to();
        float[] uvs = cube.uvs();
        // Every bit set; the same value is passed as the colour of every face.
        int color = -1;
        // The materials, uvRotations and uvs arrays are read by face index, four uvs entries per
        // face, so a cube's face can be in a different layer from its neighbours.
        for (int faceIndex = 0; faceIndex < 6; faceIndex++) {
            int material = cube.materials()[faceIndex];
            if (UniversalArcaneConnectorModelData.MATERIALS[material].layer() != layer) {
                continue;
            }
            // Each face stores u0, v0, u1, v1; face 2, for example, reads uvs[8] to uvs[11].
            int uvOffset = faceIndex * 4;
            // With a probe, light is looked up by local face and facing, so the rotated model
            // still picks up light from the right world side.
            int faceLight = lightProbe == null ? packedLight : lightProbe.forLocalFace(faceIndex, facing);
            GeneratedCuboidGeometry.emitFace(
                    poseStack.last(),
                    vertexBuilder,
                    faceLight,
                    combinedOverlay,
                    color,
                    from,
                    to,
                    faceIndex,
                    atlasU(material, uvs[uvOffset]),
                    atlasV(material, uvs[uvOffset + 1]),
                    atlasU(material, uvs[uvOffset + 2]),
                    atlasV(material, uvs[uvOffset + 3]),
                    UniversalArcaneConnectorModelData.UNITS_PER_BLOCK,
                    0.0F,
                    cube.uvRotations()[faceIndex]
            );
        }
        poseStack.popPose();
    }

    private static void applyElementRotation(PoseStack poseStack, float[] origin, float[] rotation) {
        // An all-zero rotation skips both translations, leaving the pose untouched.
        if (rotation[0] == 0.0F && rotation[1] == 0.0F && rotation[2] == 0.0F) {
            return;
        }
        // Rotating about the element's own origin takes three steps: move it to the pivot, rotate,
        // move back. Origins are in model units, converted to blocks by translateModelUnits. The
        // X, Y and Z rotations are composed in a fixed order, so reordering them changes the
        // result when more than one angle is nonzero.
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

    // Maps a 0..32 source coordinate into the material's 80-pixel tile column of the atlas.
    private static float atlasU(int material, float u) {
        // Materials fill the atlas row by row, so the column is the remainder and atlasV takes the
        // quotient as the row; with four columns, material 5 sits in column 1, row 1.
        int tile = material % UniversalArcaneConnectorModelData.ATLAS_COLUMNS;
        float unit = Mth.clamp(u / UniversalArcaneConnectorModelData.LOGICAL_TEXTURE_SIZE, 0.0F, 1.0F);
        // Inside the cell, u = 0 lands half a pixel past the gutter and the clamped maximum lands
        // 63 pixels further, so sampling never reaches the gutter or the next cell.
        float pixel = tile * UniversalArcaneConnectorModelData.ATLAS_CELL_SIZE + UniversalArcaneConnectorModelData.ATLAS_GUTTER + 0.5F + unit * 63.0F;
        return pixel / (UniversalArcaneConnectorModelData.ATLAS_COLUMNS * UniversalArcaneConnectorModelData.ATLAS_CELL_SIZE);
    }

    // Maps a 0..32 source coordinate into the material's 80-pixel tile row of the atlas.
    private static float atlasV(int material, float v) {
        int tile = material / UniversalArcaneConnectorModelData.ATLAS_COLUMNS;
        float unit = Mth.clamp(v / UniversalArcaneConnectorModelData.LOGICAL_TEXTURE_SIZE, 0.0F, 1.0F);
        float pixel = tile * UniversalArcaneConnectorModelData.ATLAS_CELL_SIZE + UniversalArcaneConnectorModelData.ATLAS_GUTTER + 0.5F + unit * 63.0F;
        return pixel / (UniversalArcaneConnectorModelData.ATLAS_ROWS * UniversalArcaneConnectorModelData.ATLAS_CELL_SIZE);
    }

    private static void rotateToFacing(PoseStack poseStack, Direction facing) {
        // Rotating around the block centre keeps the model inside its block space; EAST, SOUTH and
        // WEST turn about Y, while UP and DOWN tip about X.
        poseStack.translate(0.5F, 0.5F, 0.5F);
        switch (facing) {
            case EAST -> poseStack.mulPose(Axis.YP.rotationDegrees(-90.0F));
            case SOUTH -> poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
            case WEST -> poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
            case UP -> poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            case DOWN -> poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
            case NORTH -> {
            }
        }
        poseStack.translate(-0.5F, -0.5F, -0.5F);
    }

    private static void translateModelUnits(PoseStack poseStack, float x, float y, float z) {
        // Model units become block fractions, so an offset of UNITS_PER_BLOCK / 2 units moves
        // exactly half a block.
        float scale = 1.0F / UniversalArcaneConnectorModelData.UNITS_PER_BLOCK;
        poseStack.translate(x * scale, y * scale, z * scale);
    }
}
