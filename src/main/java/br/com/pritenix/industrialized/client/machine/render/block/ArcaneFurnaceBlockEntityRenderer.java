/*
 * Draws two animated flame planes inside the furnace while its block state is LIT, taking frames
 * from vertical strips of a single texture. extractRenderState copies facing, the lit flag and
 * interpolated game time. submit picks the frame from time, rotates the pose to the facing, and
 * emits a rear plane one frame ahead and partly transparent, then an opaque front plane. All
 * geometry and timing come from ArcaneFurnaceFireData.
 */
package br.com.pritenix.industrialized.client.machine.render.block;

import br.com.pritenix.api.client.render.ArcaneRenderSubmission;
import br.com.pritenix.industrialized.machine.TechnologyContentIds;
import br.com.pritenix.industrialized.machine.block.ArcaneFurnaceBlock;
import br.com.pritenix.industrialized.machine.block.entity.ArcaneFurnaceBlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Extracts lit state for world rendering and emits deterministic animated flame quads.
 */
public final class ArcaneFurnaceBlockEntityRenderer
        implements BlockEntityRenderer<ArcaneFurnaceBlockEntity, ArcaneFurnaceRenderState> {
    /**
     * The texture path is resolved through TechnologyContentIds, and the emissive translucent
     * layer lets the flames glow at FULL_LIGHT.
     */
    private static final Identifier FIRE_TEXTURE = TechnologyContentIds.id(ArcaneFurnaceFireData.TEXTURE);
    private static final RenderType FIRE_LAYER = RenderTypes.entityTranslucentEmissive(FIRE_TEXTURE);
    private static final int FULL_LIGHT = 0xF000F0;

    /**
     * Nothing from the context is needed, since no models or resolvers are used.
     */
    public ArcaneFurnaceBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public ArcaneFurnaceRenderState createRenderState() {
        return new ArcaneFurnaceRenderState();
    }

    @Override
    public void extractRenderState(
            ArcaneFurnaceBlockEntity furnace,
            ArcaneFurnaceRenderState state,
            float partialTicks,
            net.minecraft.world.phys.Vec3 cameraPosition,
            ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress
    ) {
        BlockEntityRenderer.super.extractRenderState(
                furnace,
                state,
                partialTicks,
                cameraPosition,
                breakProgress);
        BlockState blockState = furnace.getBlockState();
        Level level = furnace.getLevel();
        state.facing = blockState.getValue(ArcaneFurnaceBlock.FACING);
        state.lit = blockState.getValue(ArcaneFurnaceBlock.LIT);
        // Game time plus partialTicks gives smooth frame timing; it falls back to 0 with no level.
        state.time = (level == null ? 0.0F : (float) level.getGameTime()) + partialTicks;
    }

    @Override
    public void submit(
            ArcaneFurnaceRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            CameraRenderState camera
    ) {
        if (!state.lit) {
            return;
        }
        // Each frame lasts FRAME_TICKS ticks and the cycle repeats every 12. For example, time
        // 10.5 gives floor(3.5) = 3, and 3 % 4 = 3.
        final int frame = Mth.floor(state.time / ArcaneFurnaceFireData.FRAME_TICKS)
                % ArcaneFurnaceFireData.FRAMES;
        poseStack.pushPose();
        rotateToFacing(poseStack, state.facing);
        var vertices = ArcaneRenderSubmission.deferred(poseStack, submitNodeCollector, FIRE_LAYER);
        PoseStack.Pose pose = poseStack.last();
        // The back plane uses the next frame at alpha 200, so the two layers show different flame
        // shapes.
        renderFirePlane(vertices, pose, ArcaneFurnaceFireData.BACK_Z,
                (frame + 1) % ArcaneFurnaceFireData.FRAMES, color(255, 255, 255, 200));
        renderFirePlane(vertices, pose, ArcaneFurnaceFireData.FRONT_Z, frame,
                color(255, 255, 255, 255));
        poseStack.popPose();
    }

    /**
     * Emits one vertical quad at depth z across the fixed X and Y bounds. The V range picks one of
     * FRAMES equal strips, so frame 1 of 4 uses v 0.25 to 0.5. U runs from 0 at MAX_X to 1 at
     * MIN_X.
     */
    private static void renderFirePlane(
            VertexConsumer vertices,
            PoseStack.Pose pose,
            float z,
            int frame,
            int color
    ) {
        final float minV = frame / (float) ArcaneFurnaceFireData.FRAMES;
        final float maxV = (frame + 1) / (float) ArcaneFurnaceFireData.FRAMES;
        emitVertex(
                vertices,
                pose,
                ArcaneFurnaceFireData.MAX_X,
                ArcaneFurnaceFireData.MIN_Y,
                z,
                0.0F,
                maxV,
                color);
        emitVertex(
                vertices,
                pose,
                ArcaneFurnaceFireData.MAX_X,
                ArcaneFurnaceFireData.MAX_Y,
                z,
                0.0F,
                minV,
                color);
        emitVertex(
                vertices,
                pose,
                ArcaneFurnaceFireData.MIN_X,
                ArcaneFurnaceFireData.MAX_Y,
                z,
                1.0F,
                minV,
                color);
        emitVertex(
                vertices,
                pose,
                ArcaneFurnaceFireData.MIN_X,
                ArcaneFurnaceFireData.MIN_Y,
                z,
                1.0F,
                maxV,
                color);
    }

    private static void emitVertex(
            VertexConsumer vertices,
            PoseStack.Pose pose,
            float x,
            float y,
            float z,
            float u,
            float v,
            int color
    ) {
        // The normal is fixed at -Z in model space and is transformed by the pose, so it follows
        // the facing rotation.
        vertices.addVertex(pose, x, y, z)
                .setColor(color)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(FULL_LIGHT)
                .setNormal(pose, 0.0F, 0.0F, -1.0F);
    }

    /**
     * Rotates around the block's vertical centre line. NORTH and any other value leave the pose
     * unrotated, and EAST, for example, turns it -90 degrees.
     */
    private static void rotateToFacing(PoseStack poseStack, Direction facing) {
        final float angle = switch (facing) {
            case EAST -> -90.0F;
            case SOUTH -> 180.0F;
            case WEST -> 90.0F;
            default -> 0.0F;
        };
        poseStack.translate(0.5D, 0.0D, 0.5D);
        poseStack.mulPose(Axis.YP.rotationDegrees(angle));
        poseStack.translate(-0.5D, 0.0D, -0.5D);
    }

    private static int color(int red, int green, int blue, int alpha) {
        // Packs ARGB without masking, so each argument must already be in the range 0 to 255.
        return alpha << 24 | red << 16 | green << 8 | blue;
    }
}
