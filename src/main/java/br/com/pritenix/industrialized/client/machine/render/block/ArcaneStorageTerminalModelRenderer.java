/*
 * Draws the arcane storage terminal's emissive cubes for a placed block. renderPlaced turns the
 * pose about the block's vertical centre line to match the facing. It then submits one batch for
 * the amethyst material and one for the cyan material, both on the shared solid layer. Each
 * batch's callback walks EMISSIVE_CUBES, keeps only the cubes with that material's index, and
 * emits six faces per cube at full light. Material indices and sprite identifiers are looked up by
 * name once, when the class loads, so a missing material name makes class initialisation fail.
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

public final class ArcaneStorageTerminalModelRenderer {
    /**
     * Passed as the light value for every vertex, so these cubes do not depend on world light.
     */
    private static final int FULL_LIGHT = 15728880;
    private static final RenderType FULLBRIGHT_DEPTH_LAYER = TechnologyMachineRenderTypes.SOLID;

    /**
     * These must stay above the sprite fields: texture() needs the resolved index, and static
     * fields run in order.
     */
    private static final int AMETHYST_MATERIAL = materialIndex("terminal_amethyst");
    private static final int CYAN_MATERIAL = materialIndex("terminal_channel_cyan");
    private static final Identifier AMETHYST_SPRITE = texture(AMETHYST_MATERIAL);
    private static final Identifier CYAN_SPRITE = texture(CYAN_MATERIAL);

    private ArcaneStorageTerminalModelRenderer() {
    }

    public static void renderPlaced(
            Direction facing,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int overlay
    ) {
        // Push and pop keep the facing rotation from reaching the caller's later draws.
        poseStack.pushPose();
        rotateToFacing(poseStack, facing);
        // Amethyst is submitted before cyan. Cubes whose material is neither of these two are
        // never drawn.
        submitMaterial(AMETHYST_MATERIAL, AMETHYST_SPRITE, poseStack, collector, overlay);
        submitMaterial(CYAN_MATERIAL, CYAN_SPRITE, poseStack, collector, overlay);
        poseStack.popPose();
    }

    private static void submitMaterial(
            int material,
            Identifier sprite,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int overlay
    ) {
        // The lambda captures material, sprite and overlay, and runs later with the pose stack and
        // vertex sink the submission supplies.
        ArcaneRenderSubmission.submit(
                poseStack,
                collector,
                FULLBRIGHT_DEPTH_LAYER,
                (localPoseStack, vertices) -> renderMaterial(
                        material,
                        localPoseStack,
                        TechnologyMachineRenderTypes.wrapSprite(sprite, vertices),
                        overlay
                )
        );
    }

    private static void renderMaterial(
            int material,
            PoseStack poseStack,
            VertexConsumer vertices,
            int overlay
    ) {
        for (ArcaneStorageTerminalModelData.Cube cube : ArcaneStorageTerminalModelData.EMISSIVE_CUBES) {
            if (cube.material() == material) {
                renderCube(cube, poseStack, vertices, overlay);
            }
        }
    }

    private static void renderCube(
            ArcaneStorageTerminalModelData.Cube cube,
            PoseStack poseStack,
            VertexConsumer vertices,
            int overlay
    ) {
        float[] origin = cube.origin();
        float[] rotation = cube.rotation();
        // Unrotated cubes skip the push and pop entirely.
        boolean rotated = rotation[0] != 0.0F || rotation[1] != 0.0F || rotation[2] != 0.0F;
        if (rotated) {
            poseStack.pushPose();
            // Origin is in pixels, so dividing by 16 gives block units; origin (8, 8, 8) gives a
            // pivot of 0.5. The stack applies translate, then X, Y and Z rotations, then the
            // reverse translate, so the cube turns about that pivot.
            poseStack.translate(origin[0] / 16.0F, origin[1] / 16.0F, origin[2] / 16.0F);
            if (rotation[0] != 0.0F) {
                poseStack.mulPose(Axis.XP.rotationDegrees(rotation[0]));
            }
            if (rotation[1] != 0.0F) {
                poseStack.mulPose(Axis.YP.rotationDegrees(rotation[1]));
            }
            if (rotation[2] != 0.0F) {
                poseStack.mulPose(Axis.ZP.rotationDegrees(rotation[2]));
            }
            poseStack.translate(-origin[0] / 16.0F, -origin[1] / 16.0F, -origin[2] / 16.0F);
        }

        float[] uvs = cube.uvs();
        // Face f reads the four uv entries starting at f * 4, so uvs needs 24 values; face 2 reads
        // uvs[8] to uvs[11].
        for (int face = 0; face < 6; face++) {
            int offset = face * 4;
            GeneratedCuboidGeometry.emitFace(
                    poseStack.last(),
                    vertices,
                    FULL_LIGHT,
                    overlay,
                    0xFFFFFFFF,
                    cube.from(),
                    cube.to(),
                    face,
                    uv(uvs[offset]),
                    uv(uvs[offset + 1]),
                    uv(uvs[offset + 2]),
                    uv(uvs[offset + 3]),
                    16.0F,
                    0.0F
            );
        }

        // Pops only when a push happened, which keeps the stack balanced.
        if (rotated) {
            poseStack.popPose();
        }
    }

    /**
     * Texture coordinates are stored in pixels of a 32-wide texture, so 16 becomes 0.5.
     */
    private static float uv(float value) {
        return value / 32.0F;
    }

    /**
     * A linear search where the first matching name wins. The exception is thrown during static
     * initialisation, so the class cannot load.
     */
    private static int materialIndex(String name) {
        for (int index = 0; index < ArcaneStorageTerminalModelData.MATERIALS.length; index++) {
            if (ArcaneStorageTerminalModelData.MATERIALS[index].name().equals(name)) {
                return index;
            }
        }
        throw new IllegalStateException("Missing terminal material " + name);
    }

    private static Identifier texture(int material) {
        return TechnologyContentIds.id(
                "block/arcane_storage_terminal/" + ArcaneStorageTerminalModelData.MATERIALS[material].texture()
        );
    }

    /**
     * Rotates about the block centre (0.5, 0.5 in x and z). North and the vertical directions get
     * 0, east gets -90, south 180 and west 90 degrees.
     */
    private static void rotateToFacing(PoseStack poseStack, Direction facing) {
        float rotation = switch (facing) {
            case EAST -> -90.0F;
            case SOUTH -> 180.0F;
            case WEST -> 90.0F;
            default -> 0.0F;
        };
        poseStack.translate(0.5F, 0.0F, 0.5F);
        poseStack.mulPose(Axis.YP.rotationDegrees(rotation));
        poseStack.translate(-0.5F, 0.0F, -0.5F);
    }
}
