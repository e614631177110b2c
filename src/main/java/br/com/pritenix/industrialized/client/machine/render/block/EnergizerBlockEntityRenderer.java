/*
 * Renders the energizer's floating crystal and its input item while the block is active.
 * extractRenderState copies the ACTIVE and FACING block properties and the animation time into the
 * render state, plus a resolved item model when the block is active and the input is not empty.
 * submit then reads only that state. Inside a facing rotation about the block centre, the crystal
 * bobs and spins about its own centre and is drawn in an emissive translucent layer at full light.
 * The input item spins at the same rate at a fixed spot, scaled down and lit with the block's own
 * light.
 */
package br.com.pritenix.industrialized.client.machine.render.block;

import br.com.pritenix.api.client.render.ArcaneRenderSubmission;
import br.com.pritenix.industrialized.machine.TechnologyContentIds;
import br.com.pritenix.industrialized.machine.block.EnergizerBlock;
import br.com.pritenix.industrialized.machine.block.entity.EnergizerBlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class EnergizerBlockEntityRenderer implements BlockEntityRenderer<EnergizerBlockEntity, EnergizerRenderState> {
   /**
    * Emissive translucent layer bound directly to the crystal texture, so the crystal's UVs are
    * fractions of that whole image.
    */
   private static final RenderType CRYSTAL_LAYER = RenderTypes.entityTranslucentEmissive(TechnologyContentIds.id("textures/block/industrial_machines/energizer_crystal.png"));
   /**
    * Passed for every crystal face, so the crystal stays equally bright whatever light the block
    * sits in.
    */
   private static final int FULL_LIGHT = 15728880;
   private final ItemModelResolver itemModelResolver;

   public EnergizerBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
      this.itemModelResolver = context.itemModelResolver();
   }

   public EnergizerRenderState createRenderState() {
      return new EnergizerRenderState();
   }

   public void extractRenderState(EnergizerBlockEntity blockEntity, EnergizerRenderState renderState, float partialTick, Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
      BlockEntityRenderer.super.extractRenderState(blockEntity, renderState, partialTick, cameraPosition, breakProgress);
      BlockState blockState = blockEntity.getBlockState();
      // Missing properties fall back to inactive and NORTH, so a block state without them draws
      // nothing.
      renderState.active = blockState.hasProperty(EnergizerBlock.ACTIVE) && blockState.getValue(EnergizerBlock.ACTIVE);
      renderState.facing = blockState.hasProperty(EnergizerBlock.FACING) ? blockState.getValue(EnergizerBlock.FACING) : Direction.NORTH;
      renderState.time = blockEntity.effectAnimationTime(partialTick);
      // Cleared on every extract so an item from an earlier frame is not drawn once the block goes
      // inactive or its input empties.
      renderState.item.clear();
      if (renderState.active) {
         ItemStack input = blockEntity.visibleInput();
         if (!input.isEmpty()) {
            // The position's hash is the seed, so the same block gets the same seed every frame.
            this.itemModelResolver.updateForTopItem(renderState.item, input, ItemDisplayContext.FIXED, blockEntity.getLevel(), null, blockEntity.getBlockPos().hashCode());
         }
      }
   }

   public void submit(EnergizerRenderState renderState, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
      if (renderState.active) {
         poseStack.pushPose();
         rotateToFacing(poseStack, renderState.facing);
         poseStack.pushPose();
         // Vertical offset of sin(time × 0.09) × BOB_HEIGHT, so the crystal moves up to a quarter
         // pixel (1/64 block) above and below its rest point, with one cycle about every 70 time
         // units.
         float bob = Mth.sin(renderState.time * 0.09F) * EnergizerCrystalData.BOB_HEIGHT;
         poseStack.translate(EnergizerCrystalData.CENTER_X, EnergizerCrystalData.CENTER_Y + bob, EnergizerCrystalData.CENTER_Z);
         // Spins 0.7° per time unit about the vertical axis through the crystal centre, so a full
         // turn takes about 514 units. The move back leaves out bob, so the bob offset stays
         // applied.
         poseStack.mulPose(Axis.YP.rotationDegrees(renderState.time * 0.7F));
         poseStack.translate(-EnergizerCrystalData.CENTER_X, -EnergizerCrystalData.CENTER_Y, -EnergizerCrystalData.CENTER_Z);
         ArcaneRenderSubmission.submit(poseStack, collector, CRYSTAL_LAYER, (pose, consumer) -> renderCrystal(pose, consumer));
         poseStack.popPose();
         // The item shares the outer facing pose but not the crystal's bob. It turns at the same
         // 0.7° rate around its own point and uses the block's light rather than full light.
         if (!renderState.item.isEmpty()) {
            poseStack.pushPose();
            poseStack.translate(EnergizerCrystalData.INPUT_X, EnergizerCrystalData.INPUT_Y, EnergizerCrystalData.INPUT_Z);
            poseStack.mulPose(Axis.YP.rotationDegrees(renderState.time * 0.7F));
            poseStack.scale(EnergizerCrystalData.INPUT_SCALE, EnergizerCrystalData.INPUT_SCALE, EnergizerCrystalData.INPUT_SCALE);
            renderState.item.submit(poseStack, collector, renderState.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
         }

         // Pops the facing rotation that was pushed first, balancing the two pushes.
         poseStack.popPose();
      }
   }

   private static void renderCrystal(PoseStack poseStack, VertexConsumer consumer) {
      for(int cube = 0; cube < EnergizerCrystalData.FROM.length; ++cube) {
         poseStack.pushPose();
         float[] rot = EnergizerCrystalData.ROTATIONS[cube];
         float[] pivot = EnergizerCrystalData.PIVOTS[cube];
         // Each cube turns about its own pivot, given in sixteenths of a block. Because the
         // rotations are multiplied Z, then Y, then X, vertices get the X turn first, then Y, then
         // Z.
         poseStack.translate(pivot[0] / 16.0F, pivot[1] / 16.0F, pivot[2] / 16.0F);
         poseStack.mulPose(Axis.ZP.rotationDegrees(rot[2]));
         poseStack.mulPose(Axis.YP.rotationDegrees(rot[1]));
         poseStack.mulPose(Axis.XP.rotationDegrees(rot[0]));
         poseStack.translate(-pivot[0] / 16.0F, -pivot[1] / 16.0F, -pivot[2] / 16.0F);
         float[] uv = EnergizerCrystalData.UV[cube];

         for(int face = 0; face < 6; ++face) {
            int offset = face * 4;
            if (!Float.isNaN(uv[offset])) {
               // Same UV layout as the crusher's cuboids: faces other than 4 swap the stored u
               // bounds, face 4 swaps the v bounds, and face 5 is emitted with a 90 rotation.
               float u0 = uv[offset + 2];
               float u1 = uv[offset];
               float v0 = uv[offset + 1];
               float v1 = uv[offset + 3];
               if (face == 4) {
                  u0 = uv[offset];
                  u1 = uv[offset + 2];
                  v0 = uv[offset + 3];
                  v1 = uv[offset + 1];
               }

               GeneratedCuboidGeometry.emitFace(poseStack.last(), consumer, FULL_LIGHT, OverlayTexture.NO_OVERLAY, -1, EnergizerCrystalData.FROM[cube], EnergizerCrystalData.TO[cube], face, u0, v0, u1, v1, 16.0F, 0.0F, face == 5 ? 90 : 0);
            }
         }

         poseStack.popPose();
      }

   }

   private static void rotateToFacing(PoseStack poseStack, Direction facing) {
      float rotation = switch (facing) {
         case SOUTH -> 180.0F;
         case EAST -> -90.0F;
         case WEST -> 90.0F;
         default -> 0.0F;
      };

      // Turns the model about the block's vertical centre line to match its facing, using the same
      // angles as the crusher.
      poseStack.translate(0.5, 0.0, 0.5);
      poseStack.mulPose(Axis.YP.rotationDegrees(rotation));
      poseStack.translate(-0.5, 0.0, -0.5);
   }
}
