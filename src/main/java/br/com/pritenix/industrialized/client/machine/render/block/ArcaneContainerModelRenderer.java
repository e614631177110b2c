/*
 * Draws the arcane container hatch on the client from the cuboid tables in
 * ArcaneContainerHatchData. renderPlaced turns the pose to the block's facing, raises it by the
 * lift and submits a solid-layer draw. The draw's callback walks every cuboid and face and skips
 * faces whose first UV value is NaN. Each face takes its light from MachineLightProbe, using the
 * local face index and the facing, and its texture from a vertex consumer wrapped with the hatch
 * sprite.
 */
package br.com.pritenix.industrialized.client.machine.render.block;

import br.com.pritenix.api.client.render.ArcaneRenderSubmission;
import br.com.pritenix.industrialized.machine.TechnologyContentIds;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

public final class ArcaneContainerModelRenderer {
    private static final Identifier SPRITE = TechnologyContentIds.id(ArcaneContainerHatchData.ATLAS);
    /**
     * Passed to emitFace as the scale for the FROM and TO corners, whose values run up to 16.
     */
    private static final float UNITS_PER_BLOCK = 16.0f;

    private ArcaneContainerModelRenderer() {}

    /**
     * lift is a vertical offset in blocks, applied after rotation. At 0 the hatch sits
     * where the data places it, and at 1 it is one block higher. The push/pop pair leaves the
     * caller's pose unchanged.
     */
    public static void renderPlaced(
            Direction facing,
            float lift,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            MachineLightProbe light,
            int overlay) {
        poseStack.pushPose();
        rotateToFacing(poseStack, facing);
        poseStack.translate(0.0F, lift, 0.0F);
        // The draw is handed off as a callback, and renderHatch draws with whatever pose and
        // consumer that callback is given.
        ArcaneRenderSubmission.submit(poseStack, collector, TechnologyMachineRenderTypes.SOLID,
                (current, vertex) -> renderHatch(facing, light, current,
                        TechnologyMachineRenderTypes.wrapSprite(SPRITE, vertex), overlay));
        poseStack.popPose();
    }

    /**
     * For cuboid e and face s, the UV rectangle is uv[4s] through uv[4s+3]; for example, face 2 of
     * cuboid 0 reads indices 8 to 11.
     */
    private static void renderHatch(Direction facing, MachineLightProbe light, PoseStack poseStack, VertexConsumer consumer, int overlay) {
        for (int element = 0; element < ArcaneContainerHatchData.FROM.length; element++) {
            float[] uv = ArcaneContainerHatchData.UV[element];
            for (int side = 0; side < 6; side++) {
                // Only the first of the four values is tested, so a face is skipped or drawn
                // whole; cuboids 2 and 3 draw faces 1, 3, 4 and 5, and cuboid 4 draws only faces 4
                // and 5.
                if (Float.isNaN(uv[side * 4])) {
                    continue;
                }
                GeneratedCuboidGeometry.emitFace(
                        poseStack.last(),
                        consumer,
                        light.forLocalFace(side, facing),
                        overlay,
                        -1,
                        ArcaneContainerHatchData.FROM[element],
                        ArcaneContainerHatchData.TO[element],
                        side,
                        uv[side * 4],
                        uv[side * 4 + 1],
                        uv[side * 4 + 2],
                        uv[side * 4 + 3],
                        UNITS_PER_BLOCK,
                        0.0F);
            }
        }
    }

    /**
     * Turns the pose about the vertical axis through the block centre, x = z = 0.5, by moving to
     * the centre, rotating and moving back, so the hatch turns in place instead of swinging around
     * the block corner.
     */
    private static void rotateToFacing(PoseStack poseStack, Direction facing) {
        float rotation = switch (facing) {
            case NORTH -> 0.0F;
            // EAST and WEST are quarter turns in opposite directions and SOUTH is a half turn; UP,
            // DOWN and NORTH all leave the pose unrotated.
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
