/*
 * Plugs ManaDrillRenderer into the special item model pipeline. Unbaked is decoded from item model
 * data by MAP_CODEC, and bake wraps a new ManaDrillRenderer in this class. For each stack,
 * extractArgument builds a render state through ManaDrillClientMotion, and submit passes that
 * state, with the light and overlay values, on to the renderer.
 */
package br.com.pritenix.industrialized.client.render.manadrill;

import br.com.pritenix.industrialized.client.manadrill.ManaDrillClientMotion;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

public final class ManaDrillSpecialItemRenderer implements SpecialModelRenderer<ManaDrillRenderer.State> {
    private final ManaDrillRenderer renderer;
    private final ItemDisplayContext displayContext;

    private ManaDrillSpecialItemRenderer(
            final ManaDrillRenderer renderer,
            final ItemDisplayContext displayContext) {
        this.renderer = renderer;
        this.displayContext = displayContext;
    }

    @Override
    public void submit(
            final ManaDrillRenderer.@Nullable State state,
            final PoseStack poseStack,
            final SubmitNodeCollector submitNodeCollector,
            final int lightCoords,
            final int overlayCoords,
            final boolean hasFoil,
            final int outlineColor) {
        // A null state draws nothing, so the renderer never receives null. The foil flag and
        // outline colour are not passed on.
        if (state != null) {
            renderer.render(
                    state,
                    poseStack,
                    submitNodeCollector,
                    lightCoords,
                    overlayCoords);
        }
    }

    @Override
    public void getExtents(final Consumer<Vector3fc> output) {
        // The model bounds are a fixed unit cube from (0,0,0) to (1,1,1), whatever the stack.
        output.accept(new Vector3f(0.0F, 0.0F, 0.0F));
        output.accept(new Vector3f(1.0F, 1.0F, 1.0F));
    }

    @Override
    public ManaDrillRenderer.State extractArgument(final ItemStack stack) {
        // The drill's motion is turned into render state here, once per stack, so submit only
        // draws a state that is already built.
        return ManaDrillClientMotion.renderState(stack);
    }

    public record Unbaked(ItemDisplayContext displayContext)
            implements SpecialModelRenderer.Unbaked<ManaDrillRenderer.State> {
        /**
         * The codec has one optional "display_context" field. Data that leaves it out decodes to
         * ItemDisplayContext.NONE.
         */
        public static final MapCodec<Unbaked> MAP_CODEC = RecordCodecBuilder.mapCodec(
                instance -> instance.group(
                                ItemDisplayContext.CODEC.optionalFieldOf(
                                                "display_context",
                                                ItemDisplayContext.NONE)
                                        .forGetter(Unbaked::displayContext))
                        .apply(instance, Unbaked::new));

        @Override
        public @Nullable SpecialModelRenderer<ManaDrillRenderer.State> bake(
                final BakingContext context) {
            // Each bake builds its own ManaDrillRenderer, so baked instances never share a
            // renderer.
            return new ManaDrillSpecialItemRenderer(
                    new ManaDrillRenderer(),
                    displayContext);
        }

        @Override
        public MapCodec<? extends SpecialModelRenderer.Unbaked<ManaDrillRenderer.State>> type() {
            return MAP_CODEC;
        }
    }
}
