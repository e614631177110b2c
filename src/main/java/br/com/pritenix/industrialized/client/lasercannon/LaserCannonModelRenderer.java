/*
 * Renders the laser cannon item from a Blockbench asset with per-frame state. extractArgument
 * turns the stack's heat and its holder's charge and recoil, all read through LaserCannonClient,
 * into a State. submit then offsets and tilts the model from that State and hides the heat
 * segments and hot fins that do not apply. Unbaked loads the asset when models are baked and fails
 * loudly if it cannot.
 */
package br.com.pritenix.industrialized.client.lasercannon;

import br.com.pritenix.api.client.render.ArcaneBlockbenchAsset;
import br.com.pritenix.industrialized.IndustrializedContentIds;
import br.com.pritenix.industrialized.item.lasercannon.LaserCannonHeat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.mojang.serialization.MapCodec;

import java.io.IOException;
import java.io.Reader;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/** Blockbench-based special model renderer for the laser cannon item. */
public final class LaserCannonModelRenderer implements SpecialModelRenderer<LaserCannonModelRenderer.State> {

    /**
     * segments counts lit heat bars from 0 to 5; recoil and tremble are zero when no holder is
     * found.
     */
    public record State(int segments, boolean hot, float recoil, float tremble) {
    }

    private static final Identifier TEXTURE =
            IndustrializedContentIds.id("textures/item/laser_cannon.png");
    private final ArcaneBlockbenchAsset asset;

    private LaserCannonModelRenderer(final ArcaneBlockbenchAsset asset) {
        this.asset = asset;
    }

    @Override
    public @Nullable State extractArgument(final ItemStack stack) {
        ClientLevel level = Minecraft.getInstance().level;
        // Without a level the time falls back to 0.
        long now = level == null ? 0L : level.getGameTime();
        LaserCannonHeat heat = LaserCannonClient.heat(stack);
        float fraction = heat.fraction(now);
        // The 0.001 keeps exact multiples from jumping a segment: fraction 0.4 gives ceil(1.999) =
        // 2 even if float error makes 0.4 × 5 slightly above 2, and fraction 0 gives 0.
        int segments = heat.overheated(now)
                ? 5
                : Mth.ceil(fraction * 5.0F - 0.001F);
        // Fins glow from 80% heat, about the fourth segment onward, or whenever overheated.
        boolean hot = heat.overheated(now) || fraction >= 0.80F;
        Player holder = LaserCannonClient.holderOf(stack);
        if (holder == null) {
            return new State(segments, hot, 0.0F, 0.0F);
        }

        float partial = Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false);
        float charge = LaserCannonClient.charge(holder, partial);
        // Tremble is a sine wobble whose amplitude is 0.25 × charge, so it vanishes when nothing
        // is charging.
        float tremble = charge > 0.0F
                ? Mth.sin(LaserCannonClient.time(partial) * 2.9F) * 0.25F * charge
                : 0.0F;
        return new State(segments, hot, LaserCannonClient.recoil(holder, partial), tremble);
    }

    @Override
    public void submit(
            final @Nullable State state,
            final PoseStack pose,
            final SubmitNodeCollector submitNodeCollector,
            final int lightCoords,
            final int overlayCoords,
            final boolean hasFoil,
            final int outlineColor) {
        if (state == null) {
            return;
        }

        pose.pushPose();
        // Offsets are in model pixels (1/16 block): recoil 1 pushes the model 2.2 pixels back and
        // lifts it by the tremble amount.
        pose.translate(-state.recoil() * 2.2F / 16.0F, state.tremble() / 16.0F, 0.0F);
        // Tilts up to 7 degrees per unit of recoil about a fixed pivot in the model.
        pose.rotateAround(Axis.ZP.rotationDegrees(state.recoil() * 7.0F),
                0.1375F, 0.25F, 0.5F);
        ArcaneBlockbenchAsset.Pose assetPose = asset.sample("rest", 0.0F, null);
        Set<String> hide = new HashSet<>();
        // Hides bars above the lit count; segments 2 hides heat_3, heat_4 and heat_5, and 5 hides
        // none.
        for (int i = state.segments() + 1; i <= 5; i++) {
            hide.add("heat_" + i);
        }
        if (!state.hot()) {
            hide.add("fins_hot");
        }
        asset.render(TEXTURE, pose, submitNodeCollector, lightCoords, overlayCoords,
                asset.hideGroups(assetPose, hide));

        // Pop matches the push above so the caller's pose stack is left unchanged.
        pose.popPose();
    }

    /**
     * Bounding box reported for the item, slightly wider than a block on x.
     */
    public void getExtents(final Consumer<Vector3fc> output) {
        output.accept(new Vector3f(0.0F, 0.0F, 0.0F));
        output.accept(new Vector3f(1.1F, 1.0F, 1.0F));
    }

    public record Unbaked() implements SpecialModelRenderer.Unbaked<State> {
        /**
         * Carries no fields, so it encodes as a unit.
         */
        public static final MapCodec<Unbaked> MAP_CODEC = MapCodec.unit(new Unbaked());

        public @Nullable SpecialModelRenderer<State> bake(final SpecialModelRenderer.BakingContext context) {
            Identifier source = IndustrializedContentIds.id("blockbench/laser_cannon.json");
            try (Reader reader =
                    Minecraft.getInstance().getResourceManager().getResourceOrThrow(source).openAsReader()) {
                return new LaserCannonModelRenderer(ArcaneBlockbenchAsset.read(reader));
            } catch (IOException | RuntimeException exception) {
                throw new IllegalStateException("Missing or invalid Laser Cannon asset " + source, exception);
            }
        }

        public MapCodec<? extends SpecialModelRenderer.Unbaked<State>> type() {
            return MAP_CODEC;
        }
    }
}
