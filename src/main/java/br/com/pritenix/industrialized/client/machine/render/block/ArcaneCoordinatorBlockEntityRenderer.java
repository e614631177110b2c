/*
 * Draws animated beams for each presentation flow, running from the flow's source block to a relay
 * point inside the coordinator block and on to its destination. extractRenderState copies
 * block-state properties, interpolated game time and the block entity's flows into the render
 * state. Item flows get a resolved item model, and fluid flows get a flowing sprite and a tint.
 * submit later draws only from that snapshot. All positions are relative to the coordinator's own
 * block position, and nothing is drawn unless the block is ACTIVE and has at least one flow.
 */
package br.com.pritenix.industrialized.client.machine.render.block;

import br.com.pritenix.api.client.render.ArcaneRenderSubmission;
import br.com.pritenix.industrialized.machine.block.ArcaneCoordinatorBlock;
import br.com.pritenix.industrialized.machine.block.UniversalArcaneConnectorBlock;
import br.com.pritenix.industrialized.machine.block.entity.ArcaneCoordinatorBlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class ArcaneCoordinatorBlockEntityRenderer
        implements BlockEntityRenderer<ArcaneCoordinatorBlockEntity, ArcaneCoordinatorRenderState> {
    private static final Identifier WHITE_TEXTURE = Identifier.fromNamespaceAndPath(
            "minecraft",
            "textures/block/lightning_rod_on.png");
    /**
     * Emissive translucent layer used for every plain beam and mote; vertices also carry
     * FULL_LIGHT, so beams ignore world lighting.
     */
    private static final RenderType LAYER = RenderTypes.entityTranslucentEmissive(WHITE_TEXTURE);
    /**
     * Packed light value with block light and sky light both at the maximum of 15 (0xF0 in each
     * 16-bit half).
     */
    private static final int FULL_LIGHT = 0xF000F0;

    /**
     * Taken from the provider context and used only during extraction to fill each item flow's
     * render state.
     */
    private final ItemModelResolver itemModelResolver;

    public ArcaneCoordinatorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    @Override
    public ArcaneCoordinatorRenderState createRenderState() {
        return new ArcaneCoordinatorRenderState();
    }

    @Override
    public void extractRenderState(
            ArcaneCoordinatorBlockEntity coordinator,
            ArcaneCoordinatorRenderState state,
            float partialTicks,
            net.minecraft.world.phys.Vec3 cameraPosition,
            ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(
                coordinator,
                state,
                partialTicks,
                cameraPosition,
                breakProgress);
        // getValue fails if the state lacks these properties, so the entity must sit on a block
        // that declares ACTIVE, FACING and WALL_MOUNTED.
        state.networkActive = coordinator.getBlockState().getValue(ArcaneCoordinatorBlock.ACTIVE);
        state.facing = coordinator.getBlockState().getValue(ArcaneCoordinatorBlock.FACING);
        state.wallMounted = coordinator.getBlockState().getValue(ArcaneCoordinatorBlock.WALL_MOUNTED);
        Level level = coordinator.getLevel();
        // Adding partialTicks interpolates animations between ticks; for example, game time 1000
        // with partial 0.25 gives 1000.25. With no level the clock starts from 0.
        state.time = (level == null ? 0.0F : (float) level.getGameTime()) + partialTicks;

        BlockPos origin = coordinator.getBlockPos();
        List<ArcaneCoordinatorRenderState.Flow> flows = new ArrayList<>();
        for (ArcaneCoordinatorBlockEntity.PresentationFlow flow : coordinator.presentationFlows()) {
            // A fresh item state per flow per frame; it stays empty unless an item model is
            // resolved below, which is what the isEmpty check in renderFlow relies on.
            ItemStackRenderState itemState = new ItemStackRenderState();
            TextureAtlasSprite fluidSprite = null;
            int fluidColor = 0xFFFFFFFF;
            // Kind 2 means item and kind 3 means fluid. Any other kind keeps an empty item state,
            // a null sprite and opaque white, and is drawn with the default colors.
            if (flow.kind() == 2) {
                Item item = BuiltInRegistries.ITEM.getValue(flow.resourceId());
                // Both null and AIR are rejected, so an unknown id leaves the item state empty and
                // no item is drawn.
                if (item != null && item != Items.AIR) {
                    // The seed combines block position and flow sequence, so it is fixed for a
                    // given block and flow across frames.
                    itemModelResolver.updateForTopItem(
                            itemState,
                            new ItemStack(item),
                            ItemDisplayContext.FIXED,
                            level,
                            null,
                            origin.hashCode() + flow.sequence());
                }
            } else if (flow.kind() == 3
                    && level instanceof BlockAndTintGetter tintLevel) {
                Fluid fluid = BuiltInRegistries.FLUID.getValue(flow.resourceId());
                if (fluid != null && fluid != Fluids.EMPTY) {
                    FluidState fluidState = fluid.defaultFluidState();
                    FluidModel fluidModel = Minecraft.getInstance()
                            .getModelManager()
                            .getFluidStateModelSet()
                            .get(fluidState);
                    fluidSprite = fluidModel.flowingMaterial().sprite();
                    // The tint is sampled at the flow's source position, not at the coordinator.
                    fluidColor = fluidColor(fluidModel, fluidState, tintLevel, flow.source());
                }
            }
            flows.add(new ArcaneCoordinatorRenderState.Flow(
                    relativeFaceCenter(level, flow.source(), origin, flow.sourceFace()),
                    relativeFaceCenter(level, flow.destination(), origin, flow.destinationFace()),
                    itemState,
                    fluidSprite,
                    fluidColor,
                    flow.kind(),
                    flow.sequence()));
        }
        // An immutable copy is stored, so submit iterates a fixed snapshot for this frame.
        state.flows = List.copyOf(flows);
        state.flowActive = !state.flows.isEmpty();
    }

    /**
     * Returns a face centre relative to origin: the block centre plus 0.51 along the face normal,
     * which is just beyond the face. For example, a point 3 blocks east with face EAST gives
     * (4.01, 0.5, 0.5). A connector block instead uses its own FACING with offset -0.24.
     */
    private static Vec3 relativeFaceCenter(
            @Nullable Level level,
            BlockPos point,
            BlockPos origin,
            Direction face) {
        Direction outward = face;
        double faceOffset = 0.51D;
        // Block states are read only in loaded chunks; otherwise the given face and default offset
        // are kept.
        if (level != null && level.hasChunkAt(point)) {
            BlockState pointState = level.getBlockState(point);
            if (pointState.getBlock() instanceof UniversalArcaneConnectorBlock) {
                // Connectors anchor the beam slightly inside the block, along their own facing.
                outward = pointState.getValue(UniversalArcaneConnectorBlock.FACING);
                faceOffset = -0.24D;
            }
        }
        return new Vec3(
                point.getX() - origin.getX() + 0.5D + outward.getStepX() * faceOffset,
                point.getY() - origin.getY() + 0.5D + outward.getStepY() * faceOffset,
                point.getZ() - origin.getZ() + 0.5D + outward.getStepZ() * faceOffset);
    }

    @Override
    public void submit(
            ArcaneCoordinatorRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            CameraRenderState camera) {
        if (!state.networkActive || !state.flowActive) {
            return;
        }
        // The relay depends only on facing and mount, so it is computed once and shared by every
        // flow.
        Vec3 relay = relayCenter(state);
        // One deferred consumer on LAYER serves all plain beams; each fluid flow opens its own
        // consumer on the sprite's atlas.
        VertexConsumer vertices = ArcaneRenderSubmission.deferred(poseStack, collector, LAYER);
        for (ArcaneCoordinatorRenderState.Flow flow : state.flows) {
            renderFlow(state, flow, poseStack, collector, vertices, relay);
        }
    }

    private static void renderFlow(
            ArcaneCoordinatorRenderState state,
            ArcaneCoordinatorRenderState.Flow flow,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            VertexConsumer vertices,
            Vec3 relay) {
        // A fluid flow with a sprite is fully drawn by renderFluidFlow. When the sprite is null
        // that method returns false, and the flow continues here as a plain beam tinted with
        // fluidColor.
        if (flow.kind() == 3
                && renderFluidFlow(state, flow, poseStack, collector, relay)) {
            return;
        }
        int core = switch (flow.kind()) {
            case 2 -> 0xE6E7B85D;
            case 3 -> withAlpha(flow.fluidColor(), 0xE6);
            default -> 0xE655DCE7;
        };
        int aura = flow.kind() == 3 ? withAlpha(flow.fluidColor(), 0xB8) : 0xB89A63E8;
        // pulse swings between 0.56 and 1.0, and the sequence term shifts each flow's phase.
        // withAlpha replaces aura's alpha entirely, so pulsedAura's alpha runs from about 84 to
        // 150.
        float pulse = 0.78F + 0.22F * Mth.sin(state.time * 0.35F + flow.sequence() * 0.37F);
        int pulsedAura = withAlpha(aura, Math.round(150.0F * pulse));
        // For each leg, the wide aura tube (radius 0.027) is drawn first, then the thin core tube
        // (0.01) on the same axis.
        renderBeam(poseStack.last(), vertices, flow.source(), relay,
                0.027D, pulsedAura);
        renderBeam(poseStack.last(), vertices, relay, flow.destination(),
                0.027D, pulsedAura);
        renderBeam(poseStack.last(), vertices, flow.source(), relay,
                0.01D, core);
        renderBeam(poseStack.last(), vertices, relay, flow.destination(),
                0.01D, core);
        // progress loops from 0 to 1 every 1/0.075 ≈ 13.3 ticks, and sequence*0.173 staggers
        // flows. The first half moves the mote from source to relay and the second half from relay
        // to destination; for example, 0.75 lands halfway along the second leg.
        double progress = ((state.time * 0.075D) + flow.sequence() * 0.173D) % 1.0D;
        Vec3 mote = progress < 0.5D
                ? flow.source().lerp(relay, progress * 2.0D)
                : relay.lerp(flow.destination(), (progress - 0.5D) * 2.0D);
        renderCube(poseStack.last(), vertices, mote,
                flow.kind() == 2 ? 0.05D
                        : flow.kind() == 3 ? 0.056D : 0.052D,
                core);
        // The item rides the mote, turning 5 degrees per tick around Y at 0.28 scale. Push and pop
        // keep this transform from leaking into later flows.
        if (flow.kind() == 2 && !flow.item().isEmpty()) {
            poseStack.pushPose();
            poseStack.translate(mote.x, mote.y, mote.z);
            poseStack.mulPose(Axis.YP.rotationDegrees(state.time * 5.0F));
            poseStack.scale(0.28F, 0.28F, 0.28F);
            flow.item().submit(poseStack, collector, FULL_LIGHT, OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
        }
    }

    /**
     * Returns false without drawing anything when no sprite was resolved. sprite.wrap remaps each
     * quad's 0 to 1 UVs into the sprite's region of its atlas.
     */
    private static boolean renderFluidFlow(
            ArcaneCoordinatorRenderState state,
            ArcaneCoordinatorRenderState.Flow flow,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            Vec3 relay) {
        TextureAtlasSprite sprite = flow.fluidSprite();
        if (sprite == null) {
            return false;
        }
        VertexConsumer fluidVertices = sprite.wrap(ArcaneRenderSubmission.deferred(
                poseStack,
                collector,
                RenderTypes.entityTranslucent(sprite.atlasLocation())));
        // pulse runs from 0.76 to 1.0, giving body alpha of about 166 to 218 and radius 0.031 to
        // 0.032. The core tube is 55% of that radius at alpha 245.
        float pulse = 0.88F + 0.12F * Mth.sin(state.time * 0.42F + flow.sequence() * 0.37F);
        int body = withAlpha(flow.fluidColor(), Math.round(218.0F * pulse));
        int core = withAlpha(flow.fluidColor(), 245);
        double radius = 0.028D + 0.004D * pulse;
        renderBeam(poseStack.last(), fluidVertices, flow.source(), relay, radius, body);
        renderBeam(poseStack.last(), fluidVertices, relay, flow.destination(), radius, body);
        renderBeam(poseStack.last(), fluidVertices, flow.source(), relay, radius * 0.55D, core);
        renderBeam(poseStack.last(), fluidVertices, relay, flow.destination(), radius * 0.55D, core);
        // Uses the same progress formula as renderFlow, so droplets move in step with motes of the
        // same sequence.
        double progress = ((state.time * 0.075D) + flow.sequence() * 0.173D) % 1.0D;
        Vec3 droplet = progress < 0.5D
                ? flow.source().lerp(relay, progress * 2.0D)
                : relay.lerp(flow.destination(), (progress - 0.5D) * 2.0D);
        renderCube(poseStack.last(), fluidVertices, droplet, 0.056D, core);
        return true;
    }

    /**
     * Without a tint source the color is opaque white. A tint whose alpha byte is zero is made
     * opaque, for example 0x123456 becomes 0xFF123456; any nonzero alpha is kept.
     */
    private static int fluidColor(
            FluidModel fluidModel,
            FluidState fluidState,
            BlockAndTintGetter level,
            BlockPos position) {
        int color = fluidModel.tintSource() == null
                ? 0xFFFFFFFF
                : fluidModel.tintSource().colorInWorld(fluidState.createLegacyBlock(), level, position);
        return (color & 0xFF000000) == 0 ? color | 0xFF000000 : color;
    }

    /**
     * The relay sits behind the block centre, opposite to facing: 0.15625 when wall mounted and
     * vertically centred, otherwise 0.00625 and raised by 0.1125. For example, a wall-mounted
     * block facing NORTH (stepZ -1) gives z = 0.65625.
     */
    private static Vec3 relayCenter(ArcaneCoordinatorRenderState state) {
        double back = state.wallMounted ? 0.15625D : 0.00625D;
        return new Vec3(
                0.5D - state.facing.getStepX() * back,
                state.wallMounted ? 0.5D : 0.5D + 0.1125D,
                0.5D - state.facing.getStepZ() * back);
    }

    /**
     * Builds an open square tube of four side quads with no end caps. Segments shorter than 0.001
     * are skipped to avoid normalizing a zero vector. Crossing with up fails for near-vertical
     * beams, so the X axis is used instead. second is perpendicular to both direction and first,
     * so ±first and ±second are the four corners of the cross-section.
     */
    private static void renderBeam(
            PoseStack.Pose pose,
            VertexConsumer vertices,
            Vec3 start,
            Vec3 end,
            double radius,
            int color) {
        Vec3 direction = end.subtract(start);
        if (direction.lengthSqr() < 1.0E-6D) {
            return;
        }
        direction = direction.normalize();
        Vec3 first = direction.cross(new Vec3(0.0D, 1.0D, 0.0D));
        if (first.lengthSqr() < 1.0E-5D) {
            first = direction.cross(new Vec3(1.0D, 0.0D, 0.0D));
        }
        first = first.normalize().scale(radius);
        Vec3 second = direction.cross(first).normalize().scale(radius);
        Vec3[] a = new Vec3[]{
                start.add(first), start.add(second), start.subtract(first), start.subtract(second)
        };
        Vec3[] b = new Vec3[]{
                end.add(first), end.add(second), end.subtract(first), end.subtract(second)
        };
        // next wraps from 3 back to 0, which closes the tube.
        for (int index = 0; index < 4; index++) {
            int next = (index + 1) % 4;
            quad(pose, vertices, a[index], a[next], b[next], b[index], color);
        }
    }

    /**
     * Draws an axis-aligned cube with edge 2*radius. Each face's vertex order makes the normal
     * computed in quad point outward from the cube.
     */
    private static void renderCube(
            PoseStack.Pose pose,
            VertexConsumer vertices,
            Vec3 center,
            double radius,
            int color) {
        double x0 = center.x - radius;
        double x1 = center.x + radius;
        double y0 = center.y - radius;
        double y1 = center.y + radius;
        double z0 = center.z - radius;
        double z1 = center.z + radius;
        Vec3 nbl = new Vec3(x0, y0, z0);
        Vec3 nbr = new Vec3(x1, y0, z0);
        Vec3 ntr = new Vec3(x1, y1, z0);
        Vec3 ntl = new Vec3(x0, y1, z0);
        Vec3 sbl = new Vec3(x0, y0, z1);
        Vec3 sbr = new Vec3(x1, y0, z1);
        Vec3 str = new Vec3(x1, y1, z1);
        Vec3 stl = new Vec3(x0, y1, z1);
        quad(pose, vertices, nbl, ntl, ntr, nbr, color);
        quad(pose, vertices, sbr, str, stl, sbl, color);
        quad(pose, vertices, sbl, stl, ntl, nbl, color);
        quad(pose, vertices, nbr, ntr, str, sbr, color);
        quad(pose, vertices, ntl, stl, str, ntr, color);
        quad(pose, vertices, sbl, nbl, nbr, sbr, color);
    }

    /**
     * The normal comes from the cross product of the first two edges. The UV corners (0,1), (0,0),
     * (1,0), (1,1) stretch the whole texture, or the whole wrapped sprite, over the quad.
     */
    private static void quad(
            PoseStack.Pose pose,
            VertexConsumer vertices,
            Vec3 first,
            Vec3 second,
            Vec3 third,
            Vec3 fourth,
            int color) {
        Vec3 normal = second.subtract(first).cross(third.subtract(first)).normalize();
        vertex(vertices, pose, first, normal, 0.0F, 1.0F, color);
        vertex(vertices, pose, second, normal, 0.0F, 0.0F, color);
        vertex(vertices, pose, third, normal, 1.0F, 0.0F, color);
        vertex(vertices, pose, fourth, normal, 1.0F, 1.0F, color);
    }

    private static void vertex(
            VertexConsumer vertices,
            PoseStack.Pose pose,
            Vec3 point,
            Vec3 normal,
            float u,
            float v,
            int color) {
        vertices.addVertex(pose, (float) point.x, (float) point.y, (float) point.z);
        vertices.setColor(color);
        vertices.setUv(u, v);
        vertices.setOverlay(OverlayTexture.NO_OVERLAY);
        vertices.setLight(FULL_LIGHT);
        vertices.setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
    }

    /**
     * Clamps alpha to the range 0 to 255 and replaces the top byte; for example,
     * withAlpha(0x80FF0000, 300) gives 0xFFFF0000.
     */
    private static int withAlpha(int color, int alpha) {
        return (Math.max(0, Math.min(255, alpha)) << 24) | (color & 0x00FFFFFF);
    }
}
