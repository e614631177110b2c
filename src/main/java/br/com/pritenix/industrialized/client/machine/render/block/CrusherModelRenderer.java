/*
 * Draws the crusher's moving rollers from generated cuboid data, either for a placed block or as
 * an item. renderPlaced turns the pose around the block's vertical centre line to match the facing
 * and submits a solid-layer draw. Inside that draw, renderRollers spins each roller about its
 * X-axis pivot, and renderCuboids emits the faces of that roller's cubes with the roller sprite
 * and per-face light from the probe. renderItem reuses the placed path with a north facing and
 * zero spin time.
 */
package br.com.pritenix.industrialized.client.machine.render.block;

import br.com.pritenix.api.client.render.ArcaneRenderSubmission;
import br.com.pritenix.industrialized.machine.TechnologyContentIds;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public final class CrusherModelRenderer {
   private static final Identifier ROLLER_SPRITE = TechnologyContentIds.id("block/industrial_machines/crusher_rollers");
   /**
    * Degrees turned per unit of spinTime; at 9 a full turn takes 40 units.
    */
   private static final float ROLLER_DEGREES_PER_TICK = 9.0F;

   private CrusherModelRenderer() {
   }

   public static void renderPlaced(Direction facing, float spinTime, boolean spinning, PoseStack poseStack, SubmitNodeCollector collector, MachineLightProbe light, int overlay) {
      // Nothing is drawn when spinning is false; renderItem passes true, so the item still shows
      // its rollers.
      if (spinning) {
         // The facing rotation is pushed and popped so it does not carry over into whatever the
         // caller draws next with the same stack.
         poseStack.pushPose();
         rotateToFacing(poseStack, facing);
         ArcaneRenderSubmission.submit(poseStack, collector, TechnologyMachineRenderTypes.SOLID, (pose, consumer) -> renderRollers(spinTime, facing, light, pose, TechnologyMachineRenderTypes.wrapSprite(ROLLER_SPRITE, consumer), overlay));
         poseStack.popPose();
      }
   }

   /**
    * Draws the crusher model as an item: north-facing, rollers at rest, every face lit with the
    * item's light.
    */
   public static void renderItem(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay) {
      MachineLightProbe probe = new MachineLightProbe();
      probe.update(null, BlockPos.ZERO, light);
      renderPlaced(Direction.NORTH, 0.0F, true, poseStack, collector, probe, overlay);
   }

   private static void renderRollers(float spinTime, Direction facing, MachineLightProbe light, PoseStack poseStack, VertexConsumer consumer, int overlay) {
      for(int roller = 0; roller < CrusherRollerData.PIVOTS.length; ++roller) {
         float[] pivot = CrusherRollerData.PIVOTS[roller];
         float scale = CrusherRollerData.UNITS_PER_BLOCK;
         poseStack.pushPose();
         // Spins about the X axis through the pivot: move to the pivot, rotate, move back, with
         // the pivot given in model units and divided by UNITS_PER_BLOCK. The angle is spinTime ×
         // 9 × the roller's DIRECTIONS entry, wrapped into −180..180; for spinTime 30 and an entry
         // of 1 that is 270, wrapped to −90.
         poseStack.translate(pivot[0] / scale, pivot[1] / scale, pivot[2] / scale);
         poseStack.mulPose(Axis.XP.rotationDegrees(Mth.wrapDegrees(spinTime * ROLLER_DEGREES_PER_TICK * CrusherRollerData.DIRECTIONS[roller])));
         poseStack.translate(-pivot[0] / scale, -pivot[1] / scale, -pivot[2] / scale);
         // Cube data for all rollers sits in one flat array with CUBES_PER_ROLLER consecutive
         // cubes per roller, so roller r owns indices from r × CUBES_PER_ROLLER up to, not
         // including, (r + 1) × CUBES_PER_ROLLER.
         int start = roller * CrusherRollerData.CUBES_PER_ROLLER;
         renderCuboids(CrusherRollerData.FROM, CrusherRollerData.TO, CrusherRollerData.UV, start, start + CrusherRollerData.CUBES_PER_ROLLER, facing, light, poseStack, consumer, 0, overlay);
         poseStack.popPose();
      }

   }

   /**
    * Each uv row holds four floats per face for six faces. When light is null every face takes
    * fallback; otherwise each face takes the probe's value for that local face and facing.
    */
   private static void renderCuboids(float[][] from, float[][] to, float[][] uv, int start, int endExclusive, Direction facing, MachineLightProbe light, PoseStack poseStack, VertexConsumer consumer, int fallback, int overlay) {
      for(int cube = start; cube < endExclusive; ++cube) {
         float[] cubeUv = uv[cube];

         for(int face = 0; face < 6; ++face) {
            int offset = face * 4;
            // A NaN first coordinate marks a face that is not drawn.
            if (!Float.isNaN(cubeUv[offset])) {
               // Faces 0–3 and 5 swap the stored u bounds, and face 4 swaps the v bounds instead.
               // For a stored (a, b, c, d), a side face draws u from c to a and v from b to d,
               // while face 4 draws u from a to c and v from d to b. Face 5 is also emitted with a
               // 90 rotation.
               boolean horizontal = face < 4 || face == 5;
               boolean vertical = face == 4;
               float u0 = cubeUv[offset + (horizontal ? 2 : 0)];
               float v0 = cubeUv[offset + (vertical ? 3 : 1)];
               float u1 = cubeUv[offset + (horizontal ? 0 : 2)];
               float v1 = cubeUv[offset + (vertical ? 1 : 3)];
               GeneratedCuboidGeometry.emitFace(poseStack.last(), consumer, light == null ? fallback : light.forLocalFace(face, facing), overlay, -1, from[cube], to[cube], face, u0, v0, u1, v1, CrusherRollerData.UNITS_PER_BLOCK, 0.0F, face == 5 ? 90 : 0);
            }
         }
      }

   }

   private static void rotateToFacing(PoseStack poseStack, Direction facing) {
      float rotation = switch (facing) {
         case SOUTH -> 180.0F;
         case EAST -> -90.0F;
         case WEST -> 90.0F;
         default -> 0.0F;
      };

      // Rotates about the vertical line through the block centre (0.5, 0.5) so the model stays
      // inside its block. EAST turns −90°, WEST 90° and SOUTH 180°, while NORTH and any other
      // direction keep 0.
      poseStack.translate(0.5F, 0.0F, 0.5F);
      poseStack.mulPose(Axis.YP.rotationDegrees(rotation));
      poseStack.translate(-0.5F, 0.0F, -0.5F);
   }
}
