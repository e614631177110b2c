/*
 * Turns a data-driven special item model entry into one of three dynamic item renderers. MAP_CODEC
 * reads a renderer kind and an optional display context into Unbaked. bake picks the renderer for
 * that kind and wraps it with the kind and context. submit passes a non-null stack, the stored
 * context, pose, collector, light and overlay to that renderer, and drops the foil flag and
 * outline colour.
 */
package br.com.pritenix.industrialized.client.machine.render;

import br.com.pritenix.api.client.render.ArcaneDynamicItemRenderer;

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

public final class TechnologySpecialItemRenderer implements SpecialModelRenderer<ItemStack> {
	private final ArcaneDynamicItemRenderer renderer;
	private final RendererKind rendererKind;
	private final ItemDisplayContext displayContext;

	private TechnologySpecialItemRenderer(
			final ArcaneDynamicItemRenderer renderer,
			final RendererKind rendererKind,
			final ItemDisplayContext displayContext) {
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
			final int outlineColor) {
		// A null stack draws nothing. Otherwise the display context fixed at bake time is used,
		// since submit receives none of its own.
		if (stack != null) {
			this.renderer.render(
					stack,
					this.displayContext,
					poseStack,
					submitNodeCollector,
					lightCoords,
					overlayCoords);
		}
	}

	/**
	 * Emits the eight corners of an axis-aligned box in model units. For the connector the box
	 * spans 0.25 to 0.75 on x and y and 0.75 to 1.0 on z, with corners such as (0.25, 0.25, 0.75)
	 * and (0.75, 0.75, 1.0). Every other kind reports the unit cube from (0, 0, 0) to (1, 1, 1).
	 */
	public void getExtents(final Consumer<Vector3fc> output) {
		final var connector = this.rendererKind == RendererKind.UNIVERSAL_ARCANE_CONNECTOR;
		final var minX = connector ? 0.25F : 0.0F;
		final var minY = connector ? 0.25F : 0.0F;
		final var minZ = connector ? 0.75F : 0.0F;
		final var maxX = connector ? 0.75F : 1.0F;
		final var maxY = connector ? 0.75F : 1.0F;
		for (final var x : new float[]{minX, maxX}) {
			for (final var y : new float[]{minY, maxY}) {
				for (final var z : new float[]{minZ, 1.0F}) {
					output.accept(new Vector3f(x, y, z));
				}
			}
		}
	}

	@Override
	public ItemStack extractArgument(final ItemStack stack) {
		// Hands the renderer a copy, so later changes to the caller's stack do not reach the
		// extracted argument.
		return stack.copy();
	}

	public record Unbaked(RendererKind renderer, ItemDisplayContext displayContext)
			implements SpecialModelRenderer.Unbaked<ItemStack> {
		/**
		 * renderer is required and matched by serialized name; display_context may be omitted and
		 * then defaults to NONE.
		 */
		public static final MapCodec<TechnologySpecialItemRenderer.Unbaked> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance
				.group(
						RendererKind.CODEC.fieldOf("renderer")
								.forGetter(TechnologySpecialItemRenderer.Unbaked::renderer),
						ItemDisplayContext.CODEC.optionalFieldOf("display_context", ItemDisplayContext.NONE)
								.forGetter(TechnologySpecialItemRenderer.Unbaked::displayContext))
				.apply(instance, TechnologySpecialItemRenderer.Unbaked::new));

		public @Nullable SpecialModelRenderer<ItemStack> bake(final SpecialModelRenderer.BakingContext context) {
			// The switch covers every RendererKind with no default, so a new kind will not compile
			// until it gets a case here.
			final var dynamicRenderer = switch (this.renderer) {
				case CRUSHER -> new CrusherItemRenderer();
				case ENERGY_BATTERY -> new EnergyBatteryItemRenderer();
				case UNIVERSAL_ARCANE_CONNECTOR -> new UniversalArcaneConnectorItemRenderer();
			};
			// The kind is kept so getExtents can choose the connector's smaller box.
			return new TechnologySpecialItemRenderer(dynamicRenderer, this.renderer, this.displayContext);
		}

		public MapCodec<? extends SpecialModelRenderer.Unbaked<ItemStack>> type() {
			return MAP_CODEC;
		}
	}

	public enum RendererKind implements StringRepresentable {
		CRUSHER("crusher"),
		ENERGY_BATTERY("energy_battery"),
		UNIVERSAL_ARCANE_CONNECTOR("universal_arcane_connector");

		public static final Codec<RendererKind> CODEC = StringRepresentable.fromEnum(RendererKind::values);

		private final String serializedName;

		RendererKind(final String serializedName) {
			this.serializedName = serializedName;
		}

		public String getSerializedName() {
			return this.serializedName;
		}
	}
}
