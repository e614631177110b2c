/*
 * Renders the flying rotor entity by reusing ManaDrillRenderer.submitRotor, after turning the pose
 * toward the entity's velocity and spinning it with the entity's age. extractRenderState stores
 * the entity itself and its yaw in the state. submit then reads the entity's current velocity and
 * skips the rotor when it is almost still, but always calls the superclass submit afterwards.
 */
package br.com.pritenix.industrialized.client.render.manadrill;

import br.com.pritenix.api.client.render.ArcaneEntityRenderState;
import br.com.pritenix.industrialized.item.manadrill.ManaDrillRotorProjectileEntity;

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

/**
 * Renders the flying rotor with the Mana Drill's own rotor cuboids, spinning and oriented
 * along its velocity.
 */
public final class ManaDrillRotorProjectileRenderer
        extends EntityRenderer<ManaDrillRotorProjectileEntity, ArcaneEntityRenderState<ManaDrillRotorProjectileEntity>> {

    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("minecraft", "textures/block/exposed_copper.png");

    public ManaDrillRotorProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0;
    }

    @Override
    public void submit(ArcaneEntityRenderState<ManaDrillRotorProjectileEntity> state,
                       PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        ManaDrillRotorProjectileEntity rotor = state.entity;
        // The rotor is drawn only above a speed of 0.001 blocks per tick (squared 1e-6); below
        // that the facing direction would not be meaningful.
        if (rotor != null && rotor.getDeltaMovement().lengthSqr() > 1.0E-6D) {
            poseStack.pushPose();
            orientToVelocity(poseStack, rotor.getDeltaMovement());
            // These offsets equal ROTOR_PIVOT_Y and ROTOR_PIVOT_Z in ManaDrillRenderer, so the
            // rotor is pulled back by its own pivot before being scaled to 92%.
            poseStack.translate(0.0D, -7.4D / 16.0D, -5.95D / 16.0D);
            poseStack.scale(0.92F, 0.92F, 0.92F);
            // 72 degrees per tick is one full turn every 5 ticks; partialTick smooths the spin
            // between ticks.
            float spin = (rotor.tickCount + state.partialTick) * 72.0F;
            ManaDrillRenderer.submitRotor(poseStack, submitNodeCollector, state.lightCoords, OverlayTexture.NO_OVERLAY, spin);
            poseStack.popPose();
        }
        super.submit(state, poseStack, submitNodeCollector, camera);
    }

    private static void orientToVelocity(PoseStack poseStack, Vec3 velocity) {
        // Yaw comes from atan2(x, z) about Y, and pitch from vertical speed against horizontal
        // speed, negated about X. Straight-up velocity (0, 1, 0) gives a pitch of 90 degrees.
        double horizontal = Math.sqrt(velocity.x * velocity.x + velocity.z * velocity.z);
        float yaw = (float) Math.toDegrees(Mth.atan2(velocity.x, velocity.z));
        float pitch = (float) Math.toDegrees(Mth.atan2(velocity.y, horizontal));
        poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
        poseStack.mulPose(Axis.XP.rotationDegrees(-pitch));
    }

    /**
     * Every rotor gets the same texture; the rotor geometry itself is drawn with
     * ManaDrillRenderer's material layers.
     */
    public Identifier getTextureLocation(ManaDrillRotorProjectileEntity rotor) {
        return TEXTURE;
    }

    @Override
    public ArcaneEntityRenderState<ManaDrillRotorProjectileEntity> createRenderState() {
        return new ArcaneEntityRenderState<>();
    }

    @Override
    public void extractRenderState(ManaDrillRotorProjectileEntity entity,
                                   ArcaneEntityRenderState<ManaDrillRotorProjectileEntity> state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // The state keeps the entity because submit reads its velocity and tickCount directly.
        state.entity = entity;
        state.yaw = entity.getYRot(partialTick);
    }
}
