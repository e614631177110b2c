/*
 * Feeds the crusher's placed model into the block-entity render pipeline. extractRenderState
 * copies the facing, the active flag and the wheel animation time from the block entity and its
 * block state into a reusable CrusherRenderState. submit then reads only that state and hands it
 * to CrusherModelRenderer.renderPlaced. Because submit never touches the block entity, every value
 * it needs must be copied during extraction. Nothing is drawn by this renderer while the crusher
 * is inactive.
 */
package br.com.pritenix.industrialized.fabric.client.render.block;

import br.com.pritenix.industrialized.fabric.block.CrusherBlock;
import br.com.pritenix.industrialized.fabric.block.entity.CrusherBlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class CrusherBlockEntityRenderer
        implements BlockEntityRenderer<CrusherBlockEntity, CrusherRenderState> {
    public CrusherBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public CrusherRenderState createRenderState() {
        return new CrusherRenderState();
    }

    @Override
    public void extractRenderState(
            CrusherBlockEntity crusher,
            CrusherRenderState state,
            float partialTicks,
            Vec3 cameraPosition,
            ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress
    ) {
        // The default extraction fills shared fields such as lightCoords, which submit passes on
        // as the light value.
        BlockEntityRenderer.super.extractRenderState(crusher, state, partialTicks, cameraPosition, breakProgress);

        BlockState blockState = crusher.getBlockState();
        // Block states lacking FACING fall back to NORTH, which rotateToFacing leaves unrotated; a
        // state lacking ACTIVE counts as inactive.
        state.facing = blockState.hasProperty(CrusherBlock.FACING)
                ? blockState.getValue(CrusherBlock.FACING)
                : Direction.NORTH;
        state.active = blockState.hasProperty(CrusherBlock.ACTIVE)
                && blockState.getValue(CrusherBlock.ACTIVE);
        state.time = crusher.wheelAnimationTime(partialTicks);
    }

    @Override
    public void submit(CrusherRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        if (!state.active) return;

        CrusherModelRenderer.renderPlaced(
                state.facing,
                state.time,
                state.active,
                poseStack,
                submitNodeCollector,
                state.lightCoords,
                OverlayTexture.NO_OVERLAY
        );
    }
}
