/*
 * Replaces the block selection outline for the terminal. A listener on the NeoForge bus checks
 * each extracted outline; for terminal blocks, while debug shapes are off, it attaches an Outline
 * holding the block's facing and the current line width. At draw time the Outline moves the pose
 * to the block relative to the camera. It then applies the same facing rotation as the model and
 * draws the edge list from ArcaneStorageTerminalOutlineData as line pairs.
 */
package br.com.pritenix.industrialized.client.machine.render.block;

import br.com.pritenix.industrialized.machine.block.ArcaneStorageTerminalBlock;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.CustomBlockOutlineRenderer;
import net.neoforged.neoforge.client.event.ExtractBlockOutlineRenderStateEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class ArcaneStorageTerminalOutlineRenderer {
    private ArcaneStorageTerminalOutlineRenderer() {
    }

    /**
     * Each call adds another listener, so calling it twice attaches two outlines per block.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(ArcaneStorageTerminalOutlineRenderer::extract);
    }

    private static void extract(ExtractBlockOutlineRenderStateEvent event) {
        // With debug shapes on, no custom renderer is added, and the default outline is left
        // alone.
        if (SharedConstants.DEBUG_SHAPES) {
            return;
        }
        if (!(event.getBlockState().getBlock() instanceof ArcaneStorageTerminalBlock)) {
            return;
        }

        Direction facing = event.getBlockState().getValue(ArcaneStorageTerminalBlock.FACING);
        // The width is read at extraction time and stored in the record for the later draw.
        float width = Minecraft.getInstance().gameRenderer.getGameRenderState().windowRenderState.appropriateLineWidth;
        event.addCustomRenderer(new Outline(facing, width));
    }

    private record Outline(Direction facing, float width) implements CustomBlockOutlineRenderer {
        @Override
        public boolean render(
                BlockOutlineRenderState state,
                MultiBufferSource.BufferSource buffers,
                PoseStack poseStack,
                boolean translucentPass,
                LevelRenderState levelRenderState
        ) {
            // Drawing happens only in the pass that matches the state's translucency; the other
            // pass returns true without drawing.
            if (state.isTranslucent() != translucentPass) {
                return true;
            }
            Vec3 camera = levelRenderState.cameraRenderState.pos;
            poseStack.pushPose();
            try {
                // Block position minus camera position, because the pose stack is relative to the
                // camera.
                poseStack.translate(
                        state.pos().getX() - camera.x,
                        state.pos().getY() - camera.y,
                        state.pos().getZ() - camera.z
                );
                // Uses the same angle mapping as the model renderer, so the outline lines up with
                // the rotated model.
                float rotation = switch (facing) {
                    case EAST -> -90.0F;
                    case SOUTH -> 180.0F;
                    case WEST -> 90.0F;
                    default -> 0.0F;
                };
                poseStack.translate(0.5F, 0.0F, 0.5F);
                poseStack.mulPose(Axis.YP.rotationDegrees(rotation));
                poseStack.translate(-0.5F, 0.0F, -0.5F);
                // In high contrast, a black secondary outline at width 7 is drawn first, then the
                // coloured lines on top of it.
                if (state.highContrast()) {
                    draw(
                            poseStack.last(),
                            buffers.getBuffer(RenderTypes.secondaryBlockOutline()),
                            0xFF000000,
                            7.0F
                    );
                }
                draw(
                        poseStack.last(),
                        buffers.getBuffer(RenderTypes.lines()),
                        state.highContrast() ? 0xFF57FFE1 : 0x66000000,
                        width
                );
                // Flushes the batch while this pose is still pushed.
                buffers.endLastBatch();
            } finally {
                poseStack.popPose();
            }
            return true;
        }
    }

    /**
     * Each edge holds nine values: start xyz and end xyz in pixels (divided by 16), then one
     * normal shared by both vertices.
     */
    private static void draw(PoseStack.Pose pose, VertexConsumer vertices, int color, float width) {
        for (float[] edge : ArcaneStorageTerminalOutlineData.EDGES) {
            vertices.addVertex(pose, edge[0] / 16.0F, edge[1] / 16.0F, edge[2] / 16.0F)
                    .setColor(color)
                    .setNormal(pose, edge[6], edge[7], edge[8])
                    .setLineWidth(width);
            vertices.addVertex(pose, edge[3] / 16.0F, edge[4] / 16.0F, edge[5] / 16.0F)
                    .setColor(color)
                    .setNormal(pose, edge[6], edge[7], edge[8])
                    .setLineWidth(width);
        }
    }
}
