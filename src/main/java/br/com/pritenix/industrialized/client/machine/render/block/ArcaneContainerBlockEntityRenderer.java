/*
 * Renders the arcane container's hatch from a per-frame State. During extraction, the block
 * entity's light, facing and hatch lift are copied into the state. submit then hands only that
 * snapshot to ArcaneContainerModelRenderer.renderPlaced, so drawing never touches the block
 * entity.
 */
package br.com.pritenix.industrialized.client.machine.render.block;

import br.com.pritenix.industrialized.machine.block.entity.ArcaneContainerBlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Draws the arcane container's hatch, lifted by the block entity's eased open/close offset.
 */
public final class ArcaneContainerBlockEntityRenderer
        implements BlockEntityRenderer<ArcaneContainerBlockEntity, ArcaneContainerBlockEntityRenderer.State> {
    /**
     * The provider context is not used; the renderer keeps no state of its own.
     */
    public ArcaneContainerBlockEntityRenderer(BlockEntityRendererProvider.Context ignoredContext) {
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(
            ArcaneContainerBlockEntity blockEntity,
            State renderState,
            float partialTicks,
            Vec3 cameraPosition,
            ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay
    ) {
        // The super call fills the base render-state fields, including lightCoords. The lighting
        // probe reads those just below, so this call must come first.
        BlockEntityRenderer.super.extractRenderState(
                blockEntity, renderState, partialTicks, cameraPosition, crumblingOverlay);
        // Samples the light around the block position for the model, seeded with the light
        // coordinates just extracted.
        renderState.lighting.update(blockEntity.getLevel(), blockEntity.getBlockPos(), renderState.lightCoords);
        BlockState blockState = blockEntity.getBlockState();
        // The container block has no facing of its own; a state that has one is honoured.
        renderState.facing = blockState.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                ? blockState.getValue(BlockStateProperties.HORIZONTAL_FACING)
                : Direction.NORTH;
        // The offset is sampled at partialTicks so the hatch moves smoothly between game ticks.
        renderState.lift = blockEntity.liftOffset(partialTicks);
    }

    @Override
    public void submit(
            State renderState,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            CameraRenderState ignoredCameraRenderState
    ) {
        // The overlay is always NO_OVERLAY, so the crumbling overlay passed to extraction is not
        // applied to the hatch here.
        ArcaneContainerModelRenderer.renderPlaced(
                renderState.facing,
                renderState.lift,
                poseStack,
                collector,
                renderState.lighting,
                OverlayTexture.NO_OVERLAY
        );
    }

    /** Per-frame snapshot: facing, hatch lift in blocks and the sampled neighbour light. */
    public static final class State extends BlockEntityRenderState {
        /**
         * Stays NORTH for any state without HORIZONTAL_FACING.
         */
        public Direction facing = Direction.NORTH;
        public float lift;
        /**
         * Package-private and final, so the same probe is reused each frame and refreshed by
         * update.
         */
        final MachineLightProbe lighting = new MachineLightProbe();
    }
}
