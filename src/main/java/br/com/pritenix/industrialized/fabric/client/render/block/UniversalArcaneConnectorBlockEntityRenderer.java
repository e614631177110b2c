/*
 * Block entity renderer for the universal arcane connector; it copies only the block's facing into
 * its render state and hands drawing to UniversalArcaneConnectorModelRenderer. extractRenderState
 * runs first, filling base state such as light through the default implementation. submit then
 * passes the facing and light, with no overlay, to the placed model path.
 */
package br.com.pritenix.industrialized.fabric.client.render.block;

import br.com.pritenix.industrialized.fabric.block.UniversalArcaneConnectorBlock;
import br.com.pritenix.industrialized.fabric.block.entity.UniversalArcaneConnectorBlockEntity;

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

public final class UniversalArcaneConnectorBlockEntityRenderer
    implements BlockEntityRenderer<UniversalArcaneConnectorBlockEntity, UniversalArcaneConnectorRenderState> {
    /**
     * The provider context is accepted but not kept; the renderer holds no state of its own.
     */
    public UniversalArcaneConnectorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public UniversalArcaneConnectorRenderState createRenderState() {
        return new UniversalArcaneConnectorRenderState();
    }

    @Override
    public void extractRenderState(
        UniversalArcaneConnectorBlockEntity connector,
        UniversalArcaneConnectorRenderState state,
        float partialTicks,
        Vec3 cameraPosition,
        ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress
    ) {
        // The default extraction fills the base state fields, including the lightCoords read later
        // in submit, so it must run before the facing is added.
        BlockEntityRenderer.super.extractRenderState(
            connector,
            state,
            partialTicks,
            cameraPosition,
            breakProgress
        );
        BlockState blockState = connector.getBlockState();
        // Blocks without a FACING property fall back to north, which rotateToFacing treats as no
        // rotation.
        state.facing = blockState.hasProperty(UniversalArcaneConnectorBlock.FACING)
            ? blockState.getValue(UniversalArcaneConnectorBlock.FACING)
            : Direction.NORTH;
    }

    @Override
    public void submit(
        UniversalArcaneConnectorRenderState state,
        PoseStack poseStack,
        SubmitNodeCollector submitNodeCollector,
        CameraRenderState camera
    ) {
        UniversalArcaneConnectorModelRenderer.renderPlaced(
            state.facing,
            poseStack,
            submitNodeCollector,
            state.lightCoords,
            OverlayTexture.NO_OVERLAY
        );
    }
}
