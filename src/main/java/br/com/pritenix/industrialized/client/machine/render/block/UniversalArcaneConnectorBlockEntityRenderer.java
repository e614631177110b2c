/*
 * Extracts the connector's facing and face lighting into a render state, then submits that state
 * to the shared model renderer. Extraction runs first and copies everything submit needs, so
 * submit reads only the state and never the block entity. The lighting probe and facing are filled
 * in extractRenderState and read in submit; the model renderer supplies rotation, geometry and
 * atlas mapping.
 */
package br.com.pritenix.industrialized.client.machine.render.block;

import br.com.pritenix.industrialized.machine.block.UniversalArcaneConnectorBlock;
import br.com.pritenix.industrialized.machine.block.entity.UniversalArcaneConnectorBlockEntity;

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

public final class UniversalArcaneConnectorBlockEntityRenderer implements BlockEntityRenderer<UniversalArcaneConnectorBlockEntity, UniversalArcaneConnectorRenderState> {
    public UniversalArcaneConnectorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public UniversalArcaneConnectorRenderState createRenderState() {
        return new UniversalArcaneConnectorRenderState();
    }

    @Override
    public void extractRenderState(
            UniversalArcaneConnectorBlockEntity connector,
            UniversalArcaneConnectorRenderState renderState,
            float partialTick,
            Vec3 cameraPosition,
            ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay
    ) {
        // The default extraction runs first so the base fields, including renderState.lightCoords,
        // are filled before the lighting probe below reads them.
        BlockEntityRenderer.super.extractRenderState(connector, renderState, partialTick, cameraPosition, crumblingOverlay);
        renderState.lighting.update(connector.getLevel(), connector.getBlockPos(), renderState.lightCoords);
        BlockState state = connector.getBlockState();
        // A block state without the FACING property falls back to NORTH, which rotateToFacing
        // treats as the unrotated model orientation.
        renderState.facing = state.hasProperty(UniversalArcaneConnectorBlock.FACING)
                ? state.getValue(UniversalArcaneConnectorBlock.FACING)
                : Direction.NORTH;
    }

    @Override
    public void submit(
            UniversalArcaneConnectorRenderState renderState,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            CameraRenderState cameraState
    ) {
        // No overlay is applied here, so the crumbling overlay extracted above does not change the
        // emitted faces.
        UniversalArcaneConnectorModelRenderer.renderPlaced(
                renderState.facing,
                poseStack,
                collector,
                renderState.lighting,
                OverlayTexture.NO_OVERLAY
        );
    }
}
