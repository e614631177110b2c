/*
 * Bridges the item model system's special renderer hook to this mod's dynamic item renderers. An
 * Unbaked record decoded from model data names a RendererKind and an optional display context.
 * bake picks the matching dynamic renderer and wraps it together with that kind and context.
 * submit then forwards each non-null stack to the wrapped renderer with the stored context.
 * getExtents reports the corners of the model's bounding box, which is smaller for the universal
 * arcane connector.
 */
package br.com.pritenix.industrialized.neoforge.client.render;

import br.com.pritenix.client.render.ArcaneDynamicItemRenderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

public final class IndustrializedSpecialItemRenderer implements SpecialModelRenderer<ItemStack> {
    private final ArcaneDynamicItemRenderer renderer;
    private final RendererKind rendererKind;
    private final ItemDisplayContext displayContext;

    private IndustrializedSpecialItemRenderer(
            final ArcaneDynamicItemRenderer renderer,
            final RendererKind rendererKind,
            final ItemDisplayContext displayContext
    ) {
        this.renderer = renderer;
        this.rendererKind = rendererKind;
        this.displayContext = displayContext;
    }

    @Override
    public void submit(
            final @Nullable ItemStack stack,
            final PoseStack poseStack,
            final SubmitNodeCollector submitNodeCollector,
            final int lightCoords,
            final int overlayCoords,
            final boolean hasFoil,
            final int outlineColor
    ) {
        // A null stack draws nothing.
        if (stack != null) {
            renderer.render(stack, displayContext, poseStack, submitNodeCollector, lightCoords, overlayCoords);
        }
    }

    public void getExtents(final Consumer<Vector3fc> output) {
        // The connector spans 0.25 to 0.75 on x and y and 0.75 to 1.0 on z; every other kind uses
        // the full unit cube. The z maximum is 1.0 for all kinds.
        final float minX = rendererKind == RendererKind.UNIVERSAL_ARCANE_CONNECTOR ? 0.25f : 0.0f;
        final float minY = rendererKind == RendererKind.UNIVERSAL_ARCANE_CONNECTOR ? 0.25f : 0.0f;
        final float minZ = rendererKind == RendererKind.UNIVERSAL_ARCANE_CONNECTOR ? 0.75f : 0.0f;
        final float maxX = rendererKind == RendererKind.UNIVERSAL_ARCANE_CONNECTOR ? 0.75f : 1.0f;
        final float maxY = rendererKind == RendererKind.UNIVERSAL_ARCANE_CONNECTOR ? 0.75f : 1.0f;

        // Emits all 8 box corners, one for each min/max choice on each axis; for the connector
        // these run from (0.25, 0.25, 0.75) to (0.75, 0.75, 1.0).
        for (final float x : new float[] {minX, maxX}) {
            for (final float y : new float[] {minY, maxY}) {
                for (final float z : new float[] {minZ, 1.0f}) {
                    output.accept(new Vector3f(x, y, z));
                }
            }
        }
    }

    @Override
    public ItemStack extractArgument(final ItemStack stack) {
        // The copy is independent of any later change to the source stack.
        return stack.copy();
    }

    public record Unbaked(RendererKind renderer, ItemDisplayContext displayContext) implements SpecialModelRenderer.Unbaked<ItemStack> {
        /**
         * "renderer" is required and must be one of the RendererKind serialized names.
         * "display_context" may be omitted and then defaults to NONE.
         */
        public static final MapCodec<Unbaked> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                        RendererKind.CODEC.fieldOf("renderer").forGetter(Unbaked::renderer),
                        ItemDisplayContext.CODEC.optionalFieldOf("display_context", ItemDisplayContext.NONE)
                                .forGetter(Unbaked::displayContext)
                )
                .apply(instance, Unbaked::new));

        public @Nullable SpecialModelRenderer<ItemStack> bake(final SpecialModelRenderer.BakingContext context) {
            // The switch covers every constant, so a new RendererKind will not compile until it
            // gets a case here. Each bake creates a fresh renderer instance.
            final ArcaneDynamicItemRenderer dynamicRenderer = switch (renderer) {
                case CRUSHER -> new CrusherItemRenderer();
                case MANA_DRILL -> new ManaDrillRenderer();
                case ENERGY_BATTERY -> new EnergyBatteryItemRenderer();
                case UNIVERSAL_ARCANE_CONNECTOR -> new UniversalArcaneConnectorItemRenderer();
            };
            return new IndustrializedSpecialItemRenderer(dynamicRenderer, renderer, displayContext);
        }

        public MapCodec<? extends SpecialModelRenderer.Unbaked<ItemStack>> type() {
            return MAP_CODEC;
        }
    }

    /**
     * The serialized names are what CODEC reads and writes through getSerializedName.
     */
    public enum RendererKind implements StringRepresentable {
        CRUSHER("crusher"),
        MANA_DRILL("mana_drill"),
        ENERGY_BATTERY("energy_battery"),
        UNIVERSAL_ARCANE_CONNECTOR("universal_arcane_connector");

        public static final Codec<RendererKind> CODEC = StringRepresentable.fromEnum(RendererKind::values);

        private final String serializedName;

        RendererKind(final String serializedName) {
            this.serializedName = serializedName;
        }

        public String getSerializedName() {
            return serializedName;
        }
    }
}
