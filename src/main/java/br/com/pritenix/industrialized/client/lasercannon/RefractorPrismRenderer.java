/*
 * Renders the refractor prism entity from a Blockbench asset, which is loaded once when the
 * renderer is constructed. extractRenderState copies the entity's interpolated age into State.
 * submit uses that age to grow, bob and animate the crystal, ring and prongs before handing off to
 * the base renderer.
 */
package br.com.pritenix.industrialized.client.lasercannon;

import br.com.pritenix.api.client.render.ArcaneBlockbenchAsset;
import br.com.pritenix.industrialized.IndustrializedContentIds;
import br.com.pritenix.industrialized.item.lasercannon.RefractorPrismEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.io.Reader;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/** Renders the refractor prism entity from its Blockbench asset. */
public final class RefractorPrismRenderer
        extends EntityRenderer<RefractorPrismEntity, RefractorPrismRenderer.State> {

    public static final class State extends EntityRenderState {
        /**
         * Interpolated age copied per frame; it is the only input to the animation.
         */
        float age;
    }

    private static final Identifier TEXTURE =
            IndustrializedContentIds.id("textures/item/refractor_prism.png");
    private final ArcaneBlockbenchAsset asset;

    public RefractorPrismRenderer(final EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.25F;
        // Only IOException is wrapped, so a read failure stops renderer creation with an
        // IllegalStateException.
        try (Reader reader = Minecraft.getInstance().getResourceManager()
                .getResourceOrThrow(IndustrializedContentIds.id("blockbench/refractor_prism.json"))
                .openAsReader()) {
            this.asset = ArcaneBlockbenchAsset.read(reader);
        } catch (IOException exception) {
            throw new IllegalStateException("Missing Refractor Prism asset", exception);
        }
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(final RefractorPrismEntity entity, final State state,
            final float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.age = entity.age(partialTick);
    }

    @Override
    public void submit(
            final State state,
            final PoseStack pose,
            final SubmitNodeCollector collector,
            final CameraRenderState camera) {
        pose.pushPose();
        // birth ramps from 0 to 1 over the first 8 age units and stays at 1 afterward.
        float birth = Mth.clamp(state.age / 8.0F, 0.0F, 1.0F);
        // Lifts the prism 0.45 above the entity origin and bobs it by ±0.05.
        pose.translate(0.0F, 0.45F + Mth.sin(state.age * 0.12F) * 0.05F, 0.0F);
        // Scale grows from 0.66 to 1.1; at age 4, birth 0.5 gives 1.1 × 0.8 = 0.88.
        pose.scale(1.1F * (0.6F + 0.4F * birth),
                1.1F * (0.6F + 0.4F * birth),
                1.1F * (0.6F + 0.4F * birth));
        // Applied after scaling, this centres the asset's unit-cube space on the entity so it
        // scales about its middle.
        pose.translate(-0.5F, -0.5F, -0.5F);

        ArcaneBlockbenchAsset.Pose assetPose = asset.sample("rest", 0.0F, null);
        // Age drives the sixth argument at 4 per unit for the crystal and at −2 for the ring, so
        // the two move at different rates in opposite directions.
        assetPose = asset.transformGroup(assetPose, "crystal", 0.0F, 0.0F, 0.0F,
                0.0F, state.age * 4.0F, 0.0F, 1.0F, 1.0F, 1.0F);
        assetPose = asset.transformGroup(assetPose, "ring", 0.0F, 0.0F, 0.0F,
                0.0F, -state.age * 2.0F, 0.0F, 1.0F, 1.0F, 1.0F);
        String[] prongs = {"prong_0", "prong_1", "prong_2", "prong_3"};
        float[][] outward = {{1.0F, 0.0F}, {-1.0F, 0.0F}, {0.0F, 1.0F}, {0.0F, -1.0F}};
        // The four prongs are pushed along +x, −x, +z and −z by up to 1.2, growing with birth.
        for (int i = 0; i < 4; i++) {
            assetPose = asset.transformGroup(assetPose, prongs[i],
                    outward[i][0] * 1.2F * birth, 0.0F, outward[i][1] * 1.2F * birth,
                    0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
        }
        asset.render(TEXTURE, pose, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, assetPose);
        pose.popPose();
        // Called after popPose so the base renderer works from the unmodified entity pose.
        super.submit(state, pose, collector, camera);
    }
}
