/*
 * Renders an active laser crafter as a glowing wireframe cube with a rising scan ring, a beam from
 * the emitter point to the cube centre, ingredient items orbiting inward, and a result item that
 * grows in late in each 40-tick cycle. extractRenderState copies the block-state flags, game time
 * plus partial ticks and the resolved item models into the reusable render state, and submit reads
 * only that state. Every line of geometry goes through renderBeam, which builds a four-sided prism
 * out of quads via quad and vertex.
 */
package br.com.pritenix.industrialized.client.machine.render.block;

import br.com.pritenix.api.client.render.ArcaneRenderSubmission;
import br.com.pritenix.industrialized.machine.block.LaserCrafterBlock;
import br.com.pritenix.industrialized.machine.block.entity.LaserCrafterBlockEntity;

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
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * World-space procedural laser engraving chamber. All motion is time-derived, so no mutable beam state
 * is kept. Tick state and abstract visual data are snapshot in {@link #extractRenderState}; actual item
 * and beam geometry is submitted in {@link #submit}.
 */
public final class LaserCrafterBlockEntityRenderer
        implements BlockEntityRenderer<LaserCrafterBlockEntity, LaserCrafterRenderState> {
    /**
     * Each quad maps this texture across UVs 0..1 and tints it with the vertex colour on an
     * emissive translucent layer.
     */
    private static final Identifier WHITE_TEXTURE =
            Identifier.fromNamespaceAndPath("minecraft", "textures/block/lightning_rod_on.png");
    private static final RenderType LAYER =
            RenderTypes.entityTranslucentEmissive(WHITE_TEXTURE);
    /**
     * Packed light with 0xF0 in both the block and sky halves, which is light level 15 shifted
     * left by 4.
     */
    private static final int FULL_LIGHT = 0x00F000F0;
    private static final Vec3 BEAM_ORIGIN = new Vec3(LaserCrafterEmitterData.X, LaserCrafterEmitterData.Y, LaserCrafterEmitterData.Z);
    /**
     * Centre of the chamber in block-local space before the facing rotation; it gives CHAMBER_MIN
     * (0.1, 0.1, -0.88) and CHAMBER_MAX (0.9, 0.9, -0.08), so the cube sits just past the z=0 face
     * where the beam starts.
     */
    private static final Vec3 WORKSPACE = new Vec3(0.5, 0.5, -0.48);
    private static final double CHAMBER_HALF_EXTENT = 0.40;
    private static final double CHAMBER_GLOW_RADIUS = 0.012;
    private static final double CHAMBER_CORE_RADIUS = 0.0035;
    private static final int CHAMBER_CYAN = 0x11D7E7;
    private static final int CHAMBER_CORE = 0xD9FFFF;
    private static final int CHAMBER_PURPLE = 0x9A4BD4;
    private static final Vec3 CHAMBER_MIN = WORKSPACE.add(-CHAMBER_HALF_EXTENT, -CHAMBER_HALF_EXTENT, -CHAMBER_HALF_EXTENT);
    private static final Vec3 CHAMBER_MAX = WORKSPACE.add(CHAMBER_HALF_EXTENT, CHAMBER_HALF_EXTENT, CHAMBER_HALF_EXTENT);
    /**
     * Corners 0-3 go round the bottom face and 4-7 go round the top face in the same order, so
     * corner i+4 sits directly above corner i.
     */
    private static final Vec3[] CHAMBER_CORNERS = {
            new Vec3(CHAMBER_MIN.x, CHAMBER_MIN.y, CHAMBER_MIN.z),
            new Vec3(CHAMBER_MAX.x, CHAMBER_MIN.y, CHAMBER_MIN.z),
            new Vec3(CHAMBER_MAX.x, CHAMBER_MIN.y, CHAMBER_MAX.z),
            new Vec3(CHAMBER_MIN.x, CHAMBER_MIN.y, CHAMBER_MAX.z),
            new Vec3(CHAMBER_MIN.x, CHAMBER_MAX.y, CHAMBER_MIN.z),
            new Vec3(CHAMBER_MAX.x, CHAMBER_MAX.y, CHAMBER_MIN.z),
            new Vec3(CHAMBER_MAX.x, CHAMBER_MAX.y, CHAMBER_MAX.z),
            new Vec3(CHAMBER_MIN.x, CHAMBER_MAX.y, CHAMBER_MAX.z)
    };
    /**
     * The first row closes the bottom loop, the second closes the top loop, and the third joins
     * each bottom corner i to top corner i+4, giving the 12 cube edges.
     */
    private static final int[][] CHAMBER_EDGES = {
            {0, 1}, {1, 2}, {2, 3}, {3, 0},
            {4, 5}, {5, 6}, {6, 7}, {7, 4},
            {0, 4}, {1, 5}, {2, 6}, {3, 7}
    };

    private final ItemModelResolver itemModelResolver;

    public LaserCrafterBlockEntityRenderer(final BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    @Override
    public LaserCrafterRenderState createRenderState() {
        return new LaserCrafterRenderState();
    }

    @Override
    public void extractRenderState(final LaserCrafterBlockEntity laser, final LaserCrafterRenderState state,
            final float partialTicks, final Vec3 cameraPosition,
            final ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        // The super call fills the shared base fields before the crafter-specific fields are set.
        BlockEntityRenderer.super.extractRenderState(laser, state, partialTicks, cameraPosition, breakProgress);
        final var blockState = laser.getBlockState();
        // Block states without these properties give inactive and NORTH instead of throwing.
        state.active = blockState.hasProperty(LaserCrafterBlock.ACTIVE)
                && blockState.getValue(LaserCrafterBlock.ACTIVE);
        state.facing = blockState.hasProperty(LaserCrafterBlock.FACING)
                ? blockState.getValue(LaserCrafterBlock.FACING)
                : Direction.NORTH;
        final var level = laser.getLevel();
        // With no level, time is only partialTicks, so the animation stays near its start.
        state.time = level == null ? partialTicks : level.getGameTime() + partialTicks;
        // The state object is reused between frames, so items from an earlier extraction are
        // cleared first. This happens before the inactive return so an idle machine keeps no stale
        // models.
        for (final var ingredient : state.ingredients) {
            ingredient.clear();
        }
        state.ingredientCount = 0;
        state.result.clear();
        if (!state.active) {
            return;
        }

        // Empty stacks are removed before the limit, so [A, empty, B] gives count 2 and the count
        // never exceeds the ingredients array.
        final var ingredients = laser.visualIngredients().stream()
                .filter(stack -> !stack.isEmpty())
                .limit(state.ingredients.length)
                .toList();
        state.ingredientCount = ingredients.size();
        for (int i = 0; i < ingredients.size(); i++) {
            // The seed is the block position hash plus the slot index, and the result uses +31, so
            // each model gets its own seed.
            itemModelResolver.updateForTopItem(state.ingredients[i], ingredients.get(i),
                    ItemDisplayContext.FIXED, level, null, laser.getBlockPos().hashCode() + i);
        }
        final var result = laser.visualResult();
        if (!result.isEmpty()) {
            itemModelResolver.updateForTopItem(state.result, result,
                    ItemDisplayContext.FIXED, level, null, laser.getBlockPos().hashCode() + 31);
        }
    }

    @Override
    public void submit(final LaserCrafterRenderState state, final PoseStack poseStack,
            final SubmitNodeCollector collector, final CameraRenderState camera) {
        if (!state.active) {
            return;
        }
        // Rotates about the block's vertical centre line by translating to (0.5, 0.5), turning,
        // and translating back; the popPose at the end undoes all of it.
        poseStack.pushPose();
        poseStack.translate(0.5, 0.0, 0.5);
        poseStack.mulPose(Axis.YP.rotationDegrees(rotation(state.facing)));
        poseStack.translate(-0.5, 0.0, -0.5);

        // cycle repeats over [0, 1) every 40 ticks, so time 50 gives 0.25. convergence eases from
        // 0 to 1 by cycle 0.72, so 0.25 gives smoothstep(0.347) ≈ 0.278.
        final float cycle = Mth.positiveModulo(state.time, 40.0f) / 40.0f;
        final float convergence = smoothstep(Mth.clamp(cycle / 0.72f, 0.0f, 1.0f));
        // pulse swings between 0.56 and 1.0.
        final float pulse = 0.78f + 0.22f * Mth.sin(state.time * 0.42f);
        final var vertices = ArcaneRenderSubmission.deferred(poseStack, collector, LAYER);
        final var pose = poseStack.last();
        renderCraftingChamber(pose, vertices, state.time, pulse);
        // A wide translucent cyan glow is drawn first, then a thin core whose colour literal
        // carries its own alpha.
        renderBeam(pose, vertices, BEAM_ORIGIN, WORKSPACE, 0.042, withAlpha(CHAMBER_CYAN, Math.round(112.0f * pulse)));
        renderBeam(pose, vertices, BEAM_ORIGIN, WORKSPACE, 0.012, 0xe6d9ffff);

        // The orbit radius shrinks from 0.27 to 0 and the item scale drops to 18% of its base as
        // convergence reaches 1. Both stay collapsed until cycle wraps.
        final double radius = 0.27 * (1.0 - convergence);
        // The min keeps the loop inside the array even if ingredientCount was set larger.
        final int ingredientCount = Math.min(state.ingredientCount, state.ingredients.length);
        final float miniatureScale = baseIngredientScale(ingredientCount) * (1.0f - 0.82f * convergence);
        for (int i = 0; i < ingredientCount; i++) {
            final var stack = state.ingredients[i];
            if (stack.isEmpty()) {
                continue;
            }
            // Items are spaced evenly round the ring, 120 degrees apart for three items, and the
            // whole ring turns 0.13 radians per tick.
            final double angle = state.time * 0.13 + i * Math.PI * 2.0 / ingredientCount;
            final double bob = Math.sin(state.time * 0.19 + i) * 0.035;
            poseStack.pushPose();
            // The extra lift of 0.06 falls to 0 as the items converge, while the bob is added
            // throughout.
            poseStack.translate(
                    WORKSPACE.x + Math.cos(angle) * radius,
                    WORKSPACE.y + bob + (1.0 - convergence) * 0.06,
                    WORKSPACE.z + Math.sin(angle) * radius);
            poseStack.mulPose(Axis.YP.rotationDegrees(state.time * 5.0f + i * 120.0f));
            poseStack.scale(miniatureScale, miniatureScale, miniatureScale);
            stack.submit(poseStack, collector, FULL_LIGHT, OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
        }

        // The result appears from cycle 0.58. reveal eases to full over 0.58..0.76, where 0.67
        // gives 0.5 and scale 0.17. fade falls linearly to 0 over 0.94..1, where 0.97 gives 0.5.
        if (!state.result.isEmpty() && cycle >= 0.58f) {
            final float reveal = smoothstep(Mth.clamp((cycle - 0.58f) / 0.18f, 0.0f, 1.0f));
            final float fade = cycle <= 0.94f ? 1.0f : Math.max(0.0f, (1.0f - cycle) / 0.06f);
            final float scale = 0.34f * reveal * fade;
            poseStack.pushPose();
            poseStack.translate(WORKSPACE.x, WORKSPACE.y + Mth.sin(state.time * 0.16f) * 0.025, WORKSPACE.z);
            poseStack.mulPose(Axis.YP.rotationDegrees(state.time * 4.0f));
            poseStack.scale(scale, scale, scale);
            state.result.submit(poseStack, collector, FULL_LIGHT, OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
        }
        poseStack.popPose();
    }

    /**
     * Three or fewer ingredients keep scale 0.24 and nine or more get 0.15; six gives crowding 0.5
     * and scale 0.195.
     */
    private static float baseIngredientScale(final int ingredientCount) {
        final float crowding = Mth.clamp((ingredientCount - 3) / 6.0f, 0.0f, 1.0f);
        return Mth.lerp(crowding, 0.24f, 0.15f);
    }

    /**
     * Callers clamp the input to 0..1. The curve keeps 0, 0.5 and 1 fixed and flattens the slope
     * at both ends.
     */
    private static float smoothstep(final float value) {
        return value * value * (3.0f - 2.0f * value);
    }

    /**
     * UP, DOWN and NORTH all fall to the default of 0 degrees.
     */
    private static float rotation(final Direction facing) {
        return switch (facing) {
            case SOUTH -> 180.0f;
            case EAST -> -90.0f;
            case WEST -> 90.0f;
            default -> 0.0f;
        };
    }

    /**
     * Each cube edge is drawn as a glow plus a core, followed by a purple floor cross and a scan
     * ring. The colours breathe with pulse.
     */
    private static void renderCraftingChamber(final PoseStack.Pose pose, final VertexConsumer vertices,
            final float time, final float pulse) {
        final int glowColor = withAlpha(CHAMBER_CYAN, Math.round(72.0f + 40.0f * pulse));
        final int coreColor = withAlpha(CHAMBER_CORE, Math.round(150.0f + 58.0f * pulse));
        for (final var edge : CHAMBER_EDGES) {
            renderChamberEdge(pose, vertices, CHAMBER_CORNERS[edge[0]], CHAMBER_CORNERS[edge[1]], glowColor, coreColor);
        }

        // The floor cross sits 0.008 above the chamber bottom.
        final double floorY = CHAMBER_MIN.y + 0.008;
        final int floorColor = withAlpha(CHAMBER_PURPLE, Math.round(78.0f + 34.0f * pulse));
        renderBeam(pose, vertices, new Vec3(CHAMBER_MIN.x, floorY, WORKSPACE.z),
                new Vec3(CHAMBER_MAX.x, floorY, WORKSPACE.z), 0.005, floorColor);
        renderBeam(pose, vertices, new Vec3(WORKSPACE.x, floorY, CHAMBER_MIN.z),
                new Vec3(WORKSPACE.x, floorY, CHAMBER_MAX.z), 0.005, floorColor);

        // At 0.025 per tick the scan ring climbs from y 0.1 to 0.9 over 40 ticks, then wraps back
        // to the bottom.
        final float scanPhase = Mth.positiveModulo(time * 0.025f, 1.0f);
        final double scanY = CHAMBER_MIN.y + (CHAMBER_MAX.y - CHAMBER_MIN.y) * scanPhase;
        final float scanPulse = 0.5f + 0.5f * Mth.sin(time * 0.31f);
        renderScanLoop(pose, vertices, scanY, withAlpha(CHAMBER_CYAN, Math.round(62.0f + 66.0f * scanPulse)));
    }

    private static void renderChamberEdge(final PoseStack.Pose pose, final VertexConsumer vertices,
            final Vec3 start, final Vec3 end, final int glowColor, final int coreColor) {
        renderBeam(pose, vertices, start, end, CHAMBER_GLOW_RADIUS, glowColor);
        renderBeam(pose, vertices, start, end, CHAMBER_CORE_RADIUS, coreColor);
    }

    /**
     * Draws the four horizontal sides of the chamber at height y, closing the loop from fourth
     * back to first.
     */
    private static void renderScanLoop(final PoseStack.Pose pose, final VertexConsumer vertices, final double y,
            final int color) {
        final Vec3 first = new Vec3(CHAMBER_MIN.x, y, CHAMBER_MIN.z);
        final Vec3 second = new Vec3(CHAMBER_MAX.x, y, CHAMBER_MIN.z);
        final Vec3 third = new Vec3(CHAMBER_MAX.x, y, CHAMBER_MAX.z);
        final Vec3 fourth = new Vec3(CHAMBER_MIN.x, y, CHAMBER_MAX.z);
        renderBeam(pose, vertices, first, second, 0.0040, color);
        renderBeam(pose, vertices, second, third, 0.0040, color);
        renderBeam(pose, vertices, third, fourth, 0.0040, color);
        renderBeam(pose, vertices, fourth, first, 0.0040, color);
    }

    private static void renderBeam(final PoseStack.Pose pose, final VertexConsumer vertices, final Vec3 start,
            final Vec3 end, final double radius, final int color) {
        // Crossing with the X axis gives one side vector. For a beam along X that cross product is
        // near zero, so the Z axis is used instead.
        final Vec3 direction = end.subtract(start).normalize();
        Vec3 first = direction.cross(new Vec3(1, 0, 0));
        if (first.lengthSqr() < 1e-5) {
            first = direction.cross(new Vec3(0, 0, 1));
        }
        first = first.normalize().scale(radius);
        // second is perpendicular to both the beam and first, so the four ring points lie 90
        // degrees apart at distance radius from the axis.
        final Vec3 second = direction.cross(first).normalize().scale(radius);
        final Vec3[] startRing = {start.add(first), start.add(second), start.subtract(first), start.subtract(second)};
        final Vec3[] endRing = {end.add(first), end.add(second), end.subtract(first), end.subtract(second)};
        // Four quads join consecutive ring points to form the prism sides, and the ends are left
        // open.
        for (int i = 0; i < 4; i++) {
            final int next = (i + 1) % 4;
            quad(pose, vertices, startRing[i], startRing[next], endRing[next], endRing[i], color);
        }
    }

    private static void quad(final PoseStack.Pose pose, final VertexConsumer vertices, final Vec3 first,
            final Vec3 second, final Vec3 third, final Vec3 fourth, final int color) {
        // The normal comes from the quad's first two edges, so its direction depends on the order
        // of the vertices.
        final Vec3 normal = second.subtract(first).cross(third.subtract(first)).normalize();
        vertex(vertices, pose, first, normal, 0.0f, 1.0f, color);
        vertex(vertices, pose, second, normal, 0.0f, 0.0f, color);
        vertex(vertices, pose, third, normal, 1.0f, 0.0f, color);
        vertex(vertices, pose, fourth, normal, 1.0f, 1.0f, color);
    }

    private static void vertex(final VertexConsumer vertices, final PoseStack.Pose pose, final Vec3 point,
            final Vec3 normal, final float u, final float v, final int color) {
            // Every vertex is fully lit with no overlay, so the beams ignore the surrounding
            // light.
            vertices.addVertex(pose, (float) point.x, (float) point.y, (float) point.z)
                    .setColor(color)
                    .setUv(u, v)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(FULL_LIGHT)
                    .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
    }

    private static int withAlpha(final int color, final int alpha) {
        // Alpha is clamped to 0..255 and replaces the colour's top byte, so withAlpha(0x11D7E7,
        // 300) gives 0xFF11D7E7.
        return (Math.max(0, Math.min(255, alpha)) << 24) | (color & 0x00FFFFFF);
    }
}
