/*
 * Draws the battery by copying its facing, charge fraction and an animation clock from the block
 * entity into an EnergyBatteryRenderState, then passing that state to
 * EnergyBatteryModelRenderer.renderPlaced. Extraction runs before submit, and submit reads only
 * the state object, so anything the model needs must be copied during extraction. Unlike the
 * crusher renderer, submit has no early exit and draws regardless of state.
 */
package br.com.pritenix.industrialized.fabric.client.render.block;

import br.com.pritenix.industrialized.fabric.block.EnergyBatteryBlock;
import br.com.pritenix.industrialized.fabric.block.entity.EnergyBatteryBlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class EnergyBatteryBlockEntityRenderer
        implements BlockEntityRenderer<EnergyBatteryBlockEntity, EnergyBatteryRenderState> {
    public EnergyBatteryBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public EnergyBatteryRenderState createRenderState() {
        return new EnergyBatteryRenderState();
    }

    @Override
    public void extractRenderState(
            EnergyBatteryBlockEntity battery,
            EnergyBatteryRenderState state,
            float partialTicks,
            Vec3 cameraPosition,
            ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress
    ) {
        // The default extraction fills lightCoords, which submit forwards as the light value.
        BlockEntityRenderer.super.extractRenderState(battery, state, partialTicks, cameraPosition, breakProgress);

        Level level = battery.getLevel();
        BlockState blockState = battery.getBlockState();
        // A block state without FACING falls back to NORTH.
        state.facing = blockState.hasProperty(EnergyBatteryBlock.FACING)
                ? blockState.getValue(EnergyBatteryBlock.FACING) : Direction.NORTH;
        state.energyFraction = battery.energyFractionForRender();
        // The clock is game ticks plus the partial tick, so it advances smoothly between ticks;
        // with no level it is just partialTicks, for example 0.4.
        state.time = (level == null ? 0.0F : (float) level.getGameTime()) + partialTicks;
    }

    @Override
    public void submit(EnergyBatteryRenderState state, PoseStack poseStack,
                       SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        EnergyBatteryModelRenderer.renderPlaced(
                state.facing,
                state.time,
                state.energyFraction,
                poseStack,
                submitNodeCollector,
                state.lightCoords,
                OverlayTexture.NO_OVERLAY
        );
    }
}
