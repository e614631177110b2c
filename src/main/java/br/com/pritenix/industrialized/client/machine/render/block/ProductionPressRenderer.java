/*
 * Moves the ram of a production press up and down. extractRenderState turns job progress into a
 * vertical offset by interpolating the ProductionRamData keyframes, and submit draws the ram
 * cuboids turned to the block's facing and shifted by that offset. Lighting is sampled at the
 * block above, where the ram's cuboids sit.
 */
package br.com.pritenix.industrialized.client.machine.render.block;

import br.com.pritenix.api.client.render.ArcaneRenderSubmission;
import br.com.pritenix.industrialized.machine.TechnologyContentIds;
import br.com.pritenix.industrialized.machine.block.ProductionBlock;
import br.com.pritenix.industrialized.machine.block.entity.ProductionBlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class ProductionPressRenderer
        implements BlockEntityRenderer<ProductionBlockEntity, ProductionPressRenderer.State> {
    public ProductionPressRenderer(final BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(final ProductionBlockEntity entity, final State state, final float partialTicks,
            final Vec3 cameraPosition, final ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderer.super.extractRenderState(entity, state, partialTicks, cameraPosition, crumblingOverlay);
        state.facing = entity.getBlockState().getValue(ProductionBlock.FACING);
        state.lighting.update(entity.getLevel(), entity.getBlockPos().above(), state.lightCoords);
        // Progress fraction in 0..1; a total of zero or less gives 0 rather than dividing by it.
        final float phase = entity.total() <= 0 ? 0F
                : Math.min(1F, entity.animationProgress(partialTicks) / entity.total());
        final float[][] frames = ProductionRamData.KEYFRAMES;
        state.displacement = 0F;
        // Finds the first keyframe at or after phase and lerps from the one before; e.g. phase
        // 0.2667 falls between 0.1667 and 0.3667, t = 0.5, giving -0.5039 + 0.5 × (-7.3071) ≈
        // -4.157. Keyframe times must strictly increase or t divides by zero.
        for (int index = 1; index < frames.length; index++) {
            if (phase <= frames[index][0]) {
                final float previousTime = frames[index - 1][0];
                final float nextTime = frames[index][0];
                final float t = (phase - previousTime) / (nextTime - previousTime);
                state.displacement = frames[index - 1][1]
                        + t * (frames[index][1] - frames[index - 1][1]);
                break;
            }
        }
    }

    @Override
    public void submit(final State state, final PoseStack pose,
            final SubmitNodeCollector collector, final CameraRenderState camera) {
        pose.pushPose();
        pose.translate(0.5, 0.0, 0.5);
        final float directionalAngle = switch (state.facing) {
            case EAST -> -90.0F;
            case SOUTH -> 180.0F;
            case WEST -> 90.0F;
            default -> 0.0F;
        };
        pose.mulPose(Axis.YP.rotationDegrees(directionalAngle));
        // Displacement is in sixteenths, so -8 lowers the ram half a block; it is applied after
        // the turn, along the vertical, which the turn leaves unchanged.
        pose.translate(-0.5, state.displacement / 16F, -0.5);
        ArcaneRenderSubmission.submit(pose, collector,
                TechnologyMachineRenderTypes.SOLID, (local, raw) -> {
                    final VertexConsumer vertices = TechnologyMachineRenderTypes.wrapSprite(
                            TechnologyContentIds.id(ProductionRamData.ATLAS), raw);
                    for (int part = 0; part < ProductionRamData.FROM.length; part++) {
                        final float[] uv = ProductionRamData.UV[part];
                        for (int face = 0; face < 6; face++) {
                            final int offset = face * 4;
                            // A NaN u start marks a face that is not drawn.
                            if (!Float.isNaN(uv[offset])) {
                                GeneratedCuboidGeometry.emitFace(local.last(), vertices,
                                        state.lighting.forLocalFace(face, state.facing),
                                        OverlayTexture.NO_OVERLAY, 0xFFFFFFFF,
                                        ProductionRamData.FROM[part], ProductionRamData.TO[part], face,
                                        uv[offset], uv[offset + 1], uv[offset + 2],
                                        uv[offset + 3], 16F, 0F);
                            }
                        }
                    }
                });
        pose.popPose();
    }

    /**
     * Facing, current offset and light probe copied out by extractRenderState for submit.
     */
    public static final class State extends BlockEntityRenderState {
        Direction facing = Direction.NORTH;
        float displacement;
        final MachineLightProbe lighting = new MachineLightProbe();
    }
}
