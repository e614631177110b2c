/*
 * Renders a flying mana drill rotor entity by reusing the drill item's rotor geometry.
 * extractRenderState puts the entity itself and its yaw into the render state. submit aims the
 * model along the entity's velocity, shifts it so the rotor pivot sits on the entity position,
 * shrinks it slightly and spins it by tick count. Nothing is drawn while the entity is missing or
 * almost still, but the base submit runs every time.
 */
package br.com.pritenix.industrialized.neoforge.client.render;

import br.com.pritenix.client.render.ArcaneEntityRenderState;
import br.com.pritenix.industrialized.neoforge.entity.ManaDrillRotorProjectileEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class ManaDrillRotorProjectileRenderer
        extends EntityRenderer<ManaDrillRotorProjectileEntity, ArcaneEntityRenderState<ManaDrillRotorProjectileEntity>> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("minecraft", "textures/block/exposed_copper.png");

    public ManaDrillRotorProjectileRenderer(final EntityRendererProvider.Context context) {
        super(context);
        // No shadow is cast.
        this.shadowRadius = 0.0f;
    }

    @Override
    public void submit(
            final ArcaneEntityRenderState<ManaDrillRotorProjectileEntity> state,
            final PoseStack poseStack,
            final SubmitNodeCollector collector,
            final CameraRenderState camera
    ) {
        final ManaDrillRotorProjectileEntity entity = state.entity;
        // Needs a squared speed above 1e-6, a speed of 0.001 blocks per tick. orientToVelocity
        // takes its angles from the velocity, and a near-zero vector has no meaningful direction.
        if (entity != null && entity.getDeltaMovement().lengthSqr() > 1.0e-6d) {
            poseStack.pushPose();
            orientToVelocity(poseStack, entity.getDeltaMovement());
            // Cancels the 7.4 and 5.95 pixel pivot offsets that submitRotor applies, so the pivot
            // lands on the entity origin. This runs after orientation, so the offset follows the
            // flight direction.
            poseStack.translate(0.0d, -7.4d / 16.0d, -5.95d / 16.0d);
            poseStack.scale(0.92f, 0.92f, 0.92f);
            // 72 degrees per tick is one full turn every five ticks. partialTick smooths the angle
            // between ticks.
            final float spinDegrees = (entity.tickCount + state.partialTick) * 72.0f;
            ManaDrillRenderer.submitRotor(
                    poseStack,
                    collector,
                    state.lightCoords,
                    OverlayTexture.NO_OVERLAY,
                    spinDegrees
            );
            poseStack.popPose();
        }
        super.submit(state, poseStack, collector, camera);
    }

    private static void orientToVelocity(final PoseStack poseStack, final Vec3 velocity) {
        final double horizontal = Math.sqrt(velocity.x * velocity.x + velocity.z * velocity.z);
        // Yaw is atan2(x, z), so motion along +Z gives 0 degrees and along +X gives 90. Pitch is
        // the climb angle over horizontal speed, negated before the X rotation.
        final float yaw = (float) Math.toDegrees(Mth.atan2(velocity.x, velocity.z));
        final float pitch = (float) Math.toDegrees(Mth.atan2(velocity.y, horizontal));
        poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
        poseStack.mulPose(Axis.XP.rotationDegrees(-pitch));
    }

    /**
     * Always returns the same texture, whatever the entity.
     */
    public Identifier getTextureLocation(final ManaDrillRotorProjectileEntity entity) {
        return TEXTURE;
    }

    @Override
    public ArcaneEntityRenderState<ManaDrillRotorProjectileEntity> createRenderState() {
        return new ArcaneEntityRenderState<>();
    }

    @Override
    public void extractRenderState(
            final ManaDrillRotorProjectileEntity entity,
            final ArcaneEntityRenderState<ManaDrillRotorProjectileEntity> state,
            final float partialTick
    ) {
        super.extractRenderState(entity, state, partialTick);
        // submit reads the entity back from the state, so the state must hold this live reference.
        state.entity = entity;
        state.yaw = entity.getYRot(partialTick);
    }
}
