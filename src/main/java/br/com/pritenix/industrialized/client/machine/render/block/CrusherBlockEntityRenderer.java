/*
 * Fills a CrusherRenderState from the crusher block entity each frame and hands it to
 * CrusherModelRenderer. Extraction copies light, facing, the active flag and the wheel animation
 * time. Submission draws nothing unless the crusher is active.
 */
package br.com.pritenix.industrialized.client.machine.render.block;

import br.com.pritenix.industrialized.machine.block.CrusherBlock;
import br.com.pritenix.industrialized.machine.block.entity.CrusherBlockEntity;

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
    public CrusherBlockEntityRenderer(BlockEntityRendererProvider.Context ignoredContext) {
    }

    @Override
    public CrusherRenderState createRenderState() {
        return new CrusherRenderState();
    }

    @Override
    public void extractRenderState(
            CrusherBlockEntity blockEntity,
            CrusherRenderState renderState,
            float partialTicks,
            Vec3 cameraPosition,
            ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay
    ) {
        BlockEntityRenderer.super.extractRenderState(
                blockEntity,
                renderState,
                partialTicks,
                cameraPosition,
                crumblingOverlay
        );
        // Must run after the super call, which fills lightCoords, the value read here.
        renderState.lighting.update(blockEntity.getLevel(), blockEntity.getBlockPos(), renderState.lightCoords);
        BlockState blockState = blockEntity.getBlockState();
        // Block states without these properties fall back to north and inactive.
        renderState.facing = blockState.hasProperty(CrusherBlock.FACING)
                ? blockState.getValue(CrusherBlock.FACING)
                : Direction.NORTH;
        renderState.active = blockState.hasProperty(CrusherBlock.ACTIVE)
                && blockState.getValue(CrusherBlock.ACTIVE);
        // partialTicks lets the wheel animation advance smoothly between ticks.
        renderState.time = blockEntity.wheelAnimationTime(partialTicks);
    }

    @Override
    public void submit(
            CrusherRenderState renderState,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            CameraRenderState ignoredCameraRenderState
    ) {
        // Because inactive crushers return here, the active argument passed below is always true.
        if (!renderState.active) {
            return;
        }
        CrusherModelRenderer.renderPlaced(
                renderState.facing,
                renderState.time,
                renderState.active,
                poseStack,
                collector,
                renderState.lighting,
                OverlayTexture.NO_OVERLAY
        );
    }
}
