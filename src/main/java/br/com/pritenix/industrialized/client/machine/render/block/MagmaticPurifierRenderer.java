/*
 * Draws the animated contents of a production block used as a magmatic purifier: sliding spout
 * shutters, an input item that sinks as it melts, pouring and dripping lava, a glowing channel,
 * purified lumps and finished items on a tray. extractRenderState copies all it needs from the
 * block entity into a State, and submit draws only from that State. A single progress fraction
 * drives every effect through overlapping smoothstep windows for pouring, melting and stopping.
 * Geometry comes from MagmaticPurifierRenderData in sixteenths of a block and is rotated to the
 * block's facing.
 */
package br.com.pritenix.industrialized.client.machine.render.block;

import br.com.pritenix.api.client.render.ArcaneRenderSubmission;
import br.com.pritenix.industrialized.machine.PurifiedMetals;
import br.com.pritenix.industrialized.machine.TechnologyContentIds;
import br.com.pritenix.industrialized.machine.block.ProductionBlock;
import br.com.pritenix.industrialized.machine.block.entity.ProductionBlockEntity;
import br.com.pritenix.industrialized.machine.purifier.PurifiedOres;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Optional;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class MagmaticPurifierRenderer
        implements BlockEntityRenderer<ProductionBlockEntity, MagmaticPurifierRenderer.State> {
    private static final Identifier LAVA_STILL = Identifier.withDefaultNamespace("block/lava_still");
    private static final Identifier LAVA_FLOW = Identifier.withDefaultNamespace("block/lava_flow");
    private static final Identifier SPOUT =
            TechnologyContentIds.id("block/industrial_machines/magmatic_purifier_spout");
    /**
     * Packed light with block and sky light both at 240, the maximum, so lava, drips and lumps
     * glow whatever the surroundings.
     */
    private static final int FULL_LIGHT = 0x00F000F0;
    /**
     * Each array holds min x, y, z then max x, y, z in sixteenths of a block, which is why drawOre
     * divides these values by 16 to get block units.
     */
    private static final float[] ORE = MagmaticPurifierRenderData.WORKPIECE;
    private static final float[] STREAM = MagmaticPurifierRenderData.LAVA_STREAM;
    private static final float[] CHANNEL = MagmaticPurifierRenderData.MOLTEN_CHANNEL;
    private final ItemModelResolver items;

    public MagmaticPurifierRenderer(final BlockEntityRendererProvider.Context context) {
        this.items = context.itemModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(final ProductionBlockEntity entity, final State state, final float partial,
            final Vec3 camera, final ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(entity, state, partial, camera, breakProgress);
        state.facing = entity.getBlockState().getValue(ProductionBlock.FACING);
        state.active = entity.getBlockState().getValue(ProductionBlock.ACTIVE);
        // Fraction of the current job done, capped at 1; a total of zero or less gives 0 rather
        // than dividing by it, e.g. progress 30 of total 60 gives 0.5.
        state.progress = entity.total() <= 0 ? 0F
                : Math.min(1F, entity.animationProgress(partial) / entity.total());
        // Game time plus the partial tick gives a smooth clock for the drip waves and falling
        // drops; with no level it stays 0 and those effects hold still.
        state.time = entity.getLevel() == null ? 0F : entity.getLevel().getGameTime() + partial;
        state.lighting.update(entity.getLevel(), entity.getBlockPos(), state.lightCoords);
        // The position hash seeds the three item render states, offset by 0, 1 and 2, so each
        // stack gets its own seed that stays fixed for this block.
        final int seed = entity.getBlockPos().hashCode();
        final ItemStack input = entity.visibleInput();
        state.oreCount = input.getCount();
        // Block items are drawn as a cube that squashes down and start from a taller surface; any
        // other item lies flat.
        state.oreIsBlock = input.getItem() instanceof BlockItem;
        this.items.updateForTopItem(state.ore, input, ItemDisplayContext.FIXED,
                entity.getLevel(), null, seed);
        final Optional<PurifiedMetals.Source> source = PurifiedOres.source(input);
        // Lumps are the purified output for the input's source; an input with no source shows
        // none.
        final ItemStack lump = source.map(PurifiedOres::lumps).orElse(ItemStack.EMPTY);
        // Lumps show only while active and at most three, matching the three fan positions in
        // drawLumps.
        state.lumpsShown = state.active && !lump.isEmpty() ? Math.min(3, lump.getCount()) : 0;
        this.items.updateForTopItem(state.lump, lump, ItemDisplayContext.FIXED,
                entity.getLevel(), null, seed + 1);
        final ItemStack output = entity.visibleOutput();
        // Capped at three because drawTray reads one TRAY slot per item shown.
        state.trayCount = Math.min(3, output.getCount());
        this.items.updateForTopItem(state.tray, output, ItemDisplayContext.FIXED,
                entity.getLevel(), null, seed + 2);
    }

    @Override
    public void submit(final State state, final PoseStack pose,
            final SubmitNodeCollector collector, final CameraRenderState camera) {
        pose.pushPose();
        // Rotate about the block centre so geometry laid out for north turns to the facing; north
        // and any other value fall to 0 degrees.
        pose.translate(0.5, 0, 0.5);
        final float baseAngle = switch (state.facing) {
            case EAST -> -90f;
            case SOUTH -> 180f;
            case WEST -> 90f;
            default -> 0f;
        };
        pose.mulPose(Axis.YP.rotationDegrees(baseAngle));
        pose.translate(-0.5, 0, -0.5);
        final float p = state.progress;
        // Three smoothstep windows over progress: pouring ramps over 0 to 0.12, melting over 0.12
        // to 0.85 and stopping over 0.86 to 0.96, all 0 when idle. At p = 0.485 melt is 0.5.
        final float pour = state.active ? smooth(0, 0.12f, p) : 0;
        final float melt = state.active ? smooth(0.12f, 0.85f, p) : 0;
        final float stop = state.active ? smooth(0.86f, 0.96f, p) : 0;
        // Opening rises with pour and falls with stop: at p = 0.91 pour is 1 and stop 0.5, so open
        // is 0.5.
        final float open = pour * (1 - stop);
        // The spout shutters slide apart while lava pours and close again as it stops.
        drawSpout(state, pose, collector, open);
        // Surface height before melting: the top of the work area for a block, 1.4 above the floor
        // for a flat item; oreTop then sinks linearly to the floor as melt reaches 1.
        final float stoneTop = state.oreIsBlock ? ORE[4]
                : ORE[1] + 1.4F;
        final float oreTop = ORE[1] + (stoneTop - ORE[1]) * (1 - melt);
        // The input stops drawing just before melting ends, when its scaled size is already close
        // to zero.
        if (!state.ore.isEmpty() && melt < 0.98f) {
            drawOre(state, pose, collector, melt);
        }
        if (state.lumpsShown > 0 && melt > 0.2f) {
            drawLumps(state, pose, collector);
        }
        if (state.trayCount > 0) {
            drawTray(state, pose, collector);
        }
        if (state.active) {
            // The stream's lower end starts at its top, so it has no length, reaches down to the
            // ore surface as pour goes to 1, and then follows the sinking surface.
            final float streamBottom = Mth.lerp(pour, STREAM[4], oreTop);
            final float thin = 1 - stop;
            ArcaneRenderSubmission.submit(pose, collector,
                    TechnologyMachineRenderTypes.EMISSIVE, (local, raw) -> {
                        final VertexConsumer flow = TechnologyMachineRenderTypes.wrapSprite(LAVA_FLOW, raw);
                        final VertexConsumer still = TechnologyMachineRenderTypes.wrapSprite(LAVA_STILL, raw);
                        final float cx = (STREAM[0] + STREAM[3]) / 2;
                        final float cz = (STREAM[2] + STREAM[5]) / 2;
                        // Half width narrows to 35% as stop goes to 1 and is capped by open, so
                        // the stream thins away as the shutters close.
                        final float half = Math.min((STREAM[3] - STREAM[0]) / 2
                                * (0.35f + 0.65f * thin), open);
                        // Skip the stream when it is too narrow or faded or has no height yet.
                        if (half > 0.01f && thin > 0.02f && streamBottom < STREAM[4]) {
                            box(local, flow, cx - half, streamBottom, cz - half, cx + half,
                                    STREAM[4], cz + half, 0xFFFFFFFF, true);
                        }
                        // Once the pour has nearly reached the ore, a pool of still lava sits on
                        // the sinking surface, inset from the edges; flat items get the larger
                        // inset.
                        if (!state.ore.isEmpty() && pour > 0.9f && melt < 0.98f && stop < 1) {
                            final float inset = state.oreIsBlock ? 0.30F : 1.1F;
                            box(local, still, ORE[0] + inset, oreTop - 0.05F, ORE[2] + inset,
                                    ORE[3] - inset, oreTop + 0.15F, ORE[5] - inset, 0xFFFFFFFF, false);
                            if (state.oreIsBlock) {
                                // Drips run down the block's sides, lengthening up to 1.2 + 3.5 =
                                // 4.7 as melt reaches 0.4, but never past the floor.
                                final float depth = Math.min(oreTop - ORE[1], 1.2f
                                        + 3.5f * smooth(0, 0.4f, melt));
                                for (int n = 0; n < 5; n++) {
                                    // Each drip's length swings between 30% and 100% of depth,
                                    // each drip 1.7 radians out of step with the one before.
                                    final float wave = 0.65f + 0.35f
                                            * Mth.sin(state.time * 0.21f + n * 1.7f);
                                    final float length = depth * wave;
                                    final float bottom = oreTop - length;
                                    final float along = 0.18f + n * 0.16f;
                                    // Drips 0 to 2 hang on the min-z side at 28%, 44% and 60%
                                    // across x; drips 3 and 4 hang on the min-x and max-x sides at
                                    // 36% and 52% along z.
                                    if (n < 3) {
                                        final float x = Mth.lerp(along + 0.1f, ORE[0], ORE[3]);
                                        box(local, flow, x - 0.30F, bottom, ORE[2] - 0.08F,
                                                x + 0.30F, oreTop, ORE[2] + 0.02F, 0xFFFFFFFF, true);
                                    } else {
                                        final float z = Mth.lerp(along - 0.30f, ORE[2], ORE[5]);
                                        final float x = n == 3 ? ORE[0] - 0.08F : ORE[3] - 0.02F;
                                        box(local, flow, x, bottom, z - 0.30F, x + 0.10F,
                                                oreTop, z + 0.30F, 0xFFFFFFFF, true);
                                    }
                                }
                            }
                        }
                        // Channel alpha reaches full at melt 1/3 and fades to 65% as stop
                        // completes; e.g. melt 0.1 gives 255 × 0.3 = 76.5, rounded to 77, and
                        // values of 4 or less skip the box.
                        final int channel = Math.round(255 * Math.min(1, melt * 3)
                                * (1 - 0.35f * stop));
                        if (channel > 4) {
                            box(local, still, CHANNEL[0], CHANNEL[1], CHANNEL[2], CHANNEL[3],
                                    CHANNEL[4] + 0.05F, CHANNEL[5], (channel << 24) | 0x00FFFFFF, false);
                        }
                        // Four drops cycle between just under the ore floor and the channel top,
                        // each cycle lasting 1/0.06, about 16.7 ticks, and staggered by 0.27; x
                        // spreads evenly from 0.8 inside one edge to 0.8 inside the other, and z
                        // alternates 1.2 to either side of centre.
                        if (melt > 0 && stop < 1) {
                            for (int n = 0; n < 4; n++) {
                                final float phase = (state.time * 0.06f + n * 0.27f) % 1;
                                final float x = ORE[0] + 0.8f + n * (ORE[3] - ORE[0] - 1.6f) / 3;
                                final float z = (ORE[2] + ORE[5]) / 2 + (n % 2 == 0 ? -1.2f : 1.2f);
                                final float y = Mth.lerp(phase, ORE[1] - 0.20f, CHANNEL[4]);
                                box(local, still, x - 0.22f, y - 0.45f, z - 0.22f,
                                        x + 0.22f, y, z + 0.22f, 0xFFFFFFFF, false);
                            }
                        }
                    });
        }
        // Matches the pushPose at the start so the facing rotation does not leak into later
        // renders.
        pose.popPose();
    }

    private static void drawOre(final State state, final PoseStack pose,
            final SubmitNodeCollector collector, final float melt) {
        // Centre and side length converted from sixteenths to blocks.
        final float cx = (ORE[0] + ORE[3]) / 32F;
        final float cz = (ORE[2] + ORE[5]) / 32F;
        final float side = (ORE[3] - ORE[0]) / 16F;
        pose.pushPose();
        if (state.oreIsBlock) {
            // A block input is squashed vertically by melt but kept seated on the floor: translate
            // to half the remaining height, then scale.
            final float height = side * (1 - melt);
            pose.translate(cx, ORE[1] / 16F + height / 2, cz);
            pose.scale(side * 2f, height * 2f, side * 2f);
            state.ore.submit(pose, collector, oreLight(state, melt),
                    OverlayTexture.NO_OVERLAY, 0);
        } else {
            // Flat items show at most two copies, 0.09 to either side when there are two, laid
            // flat, each turned 37 degrees more than the last, and shrinking with melt.
            final int shown = Math.min(2, state.oreCount);
            for (int n = 0; n < shown; n++) {
                pose.pushPose();
                pose.translate(
                        cx + (shown == 1 ? 0 : (n == 0 ? -0.09F : 0.09F)),
                        ORE[1] / 16F + 0.02F,
                        cz + (n == 0 ? 0.03F : -0.04F));
                pose.mulPose(Axis.XP.rotationDegrees(-90f));
                pose.mulPose(Axis.ZP.rotationDegrees(n * 37));
                final float s = 0.34f * (1 - melt);
                pose.scale(s, s, s);
                state.ore.submit(pose, collector, oreLight(state, melt),
                        OverlayTexture.NO_OVERLAY, 0);
                pose.popPose();
            }
        }
        pose.popPose();
    }

    private static void drawSpout(final State state, final PoseStack pose,
            final SubmitNodeCollector collector, final float open) {
        for (int cube = 0; cube < MagmaticPurifierRenderData.FROM.length; cube++) {
            final int part = cube;
            pose.pushPose();
            // Each spout cube slides along x by its shutter direction times open, in sixteenths,
            // so the shutters part as open goes to 1; part copies the index because the lambda
            // needs an effectively final value.
            pose.translate(MagmaticPurifierRenderData.SHUTTER_DIRECTION[cube] * open
                    / 16F, 0F, 0F);
            ArcaneRenderSubmission.submit(pose, collector,
                    TechnologyMachineRenderTypes.SOLID, (local, raw) -> {
                        final VertexConsumer vertices = TechnologyMachineRenderTypes.wrapSprite(SPOUT, raw);
                        final float[] uv = MagmaticPurifierRenderData.UV[part];
                        for (int face = 0; face < 6; face++) {
                            final int offset = face * 4;
                            // A NaN u start marks a face with no texture, which is not drawn.
                            if (!Float.isNaN(uv[offset])) {
                                GeneratedCuboidGeometry.emitFace(local.last(), vertices,
                                        state.lighting.forLocalFace(face, state.facing),
                                        OverlayTexture.NO_OVERLAY, 0xFFFFFFFF,
                                        MagmaticPurifierRenderData.FROM[part],
                                        MagmaticPurifierRenderData.TO[part], face, uv[offset],
                                        uv[offset + 1], uv[offset + 2], uv[offset + 3],
                                        16F, 0F);
                            }
                        }
                    });
            pose.popPose();
        }
    }

    private static int oreLight(final State state, final float melt) {
        // Keeps the sky half of the packed light and lifts block light toward 240 as melt reaches
        // 0.4, never below the sampled value; e.g. melt 0.2 gives smooth 0.5 and heat 120. Idle
        // blocks get plain sampled light.
        final int heat = state.active ? Math.round(240 * smooth(0, 0.40f, melt)) : 0;
        return (state.lightCoords & 0xFFFF0000) | Math.max(state.lightCoords & 0xFFFF, heat);
    }

    private static void drawLumps(final State state, final PoseStack pose,
            final SubmitNodeCollector collector) {
        final float cx = (ORE[0] + ORE[3]) / 32F;
        final float cz = (ORE[2] + ORE[5]) / 32F;
        for (int n = 0; n < state.lumpsShown; n++) {
            pose.pushPose();
            // Up to three lumps fan out at x offsets of -0.10, 0 and +0.10 blocks, each 0.002
            // higher than the last so overlapping flat items do not share a plane.
            pose.translate(cx + (n - 1) * 0.10F, ORE[1] / 16F + 0.015F + n * 0.002F,
                    cz + (n == 1 ? -0.05F : 0.03F));
            pose.mulPose(Axis.XP.rotationDegrees(-90f));
            pose.mulPose(Axis.ZP.rotationDegrees(n * 50 - 20));
            final float size = 0.30F;
            pose.scale(size, size, size);
            state.lump.submit(pose, collector, FULL_LIGHT,
                    OverlayTexture.NO_OVERLAY, 0);
            pose.popPose();
        }
    }

    private static void drawTray(final State state, final PoseStack pose,
            final SubmitNodeCollector collector) {
        final float[][] slots = MagmaticPurifierRenderData.TRAY;
        for (int n = 0; n < state.trayCount; n++) {
            // Slot n gives x, y, z in sixteenths; TRAY must hold at least trayCount entries. Items
            // use the block's sampled light, not full light.
            final float[] at = slots[n];
            pose.pushPose();
            pose.translate(at[0] / 16F, at[1] / 16F + 0.012F, at[2] / 16F);
            pose.mulPose(Axis.XP.rotationDegrees(-90f));
            pose.mulPose(Axis.ZP.rotationDegrees(n * 41 - 15));
            pose.scale(0.30F, 0.30F, 0.30F);
            state.tray.submit(pose, collector, state.lightCoords,
                    OverlayTexture.NO_OVERLAY, 0);
            pose.popPose();
        }
    }

    /**
     * Emits all six faces of an axis-aligned box at full light. Each face samples a UV window
     * starting at 0.10 and sized by that face's own extent over 16, capped at 0.80, so a face 0.6
     * wide spans 0.0375 of the sprite and texture density follows box size; vertical starts v at 0
     * instead of 0.10.
     */
    private static void box(final PoseStack local, final VertexConsumer vertices, final float x0,
            final float y0, final float z0, final float x1, final float y1, final float z1,
            final int color, final boolean vertical) {
        final float[] from = {x0, y0, z0};
        final float[] to = {x1, y1, z1};
        for (int face = 0; face < 6; face++) {
            // Faces 1 and 3 take their width from z, the others from x; faces 4 and 5 take their
            // height from z, the others from y.
            final float w = face != 1 && face != 3 ? x1 - x0 : z1 - z0;
            final float h = face >= 4 ? z1 - z0 : y1 - y0;
            final float v0 = vertical ? 0 : 0.10F;
            GeneratedCuboidGeometry.emitFace(local.last(), vertices, FULL_LIGHT,
                    OverlayTexture.NO_OVERLAY, color, from, to, face, 0.10F, v0,
                    0.10F + Math.min(0.80F, w / 16F), v0 + Math.min(0.80F, h / 16F), 16F, 0F);
        }
    }

    private static float smooth(final float from, final float to, final float value) {
        // Smoothstep: t is value's position between from and to, clamped to 0..1, eased as 3t² −
        // 2t³; e.g. from 0, to 0.4, value 0.1 gives t 0.25 and 0.15625. from must differ from to.
        final float t = Mth.clamp((value - from) / (to - from), 0, 1);
        return t * t * (3 - 2 * t);
    }

    /**
     * Filled by extractRenderState and read by submit; the item render states and light probe are
     * held for the State's life and refilled on each extraction.
     */
    public static final class State extends BlockEntityRenderState {
        Direction facing = Direction.NORTH;
        boolean active;
        float progress;
        float time;
        boolean oreIsBlock;
        int oreCount;
        int lumpsShown;
        int trayCount;
        final ItemStackRenderState ore = new ItemStackRenderState();
        final ItemStackRenderState lump = new ItemStackRenderState();
        final ItemStackRenderState tray = new ItemStackRenderState();
        final MachineLightProbe lighting = new MachineLightProbe();
    }
}
