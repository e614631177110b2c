/*
 * Lets item models draw machine items through ArcaneDynamicItemRenderer implementations. MAP_CODEC
 * decodes an Unbaked record from a required renderer name and an optional display context that
 * defaults to NONE. Baking turns that record into a renderer that pairs the chosen dynamic
 * renderer with this fixed context. submit then forwards each non-null stack to it.
 */
package br.com.pritenix.industrialized.fabric.client.render;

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
	private final ItemDisplayContext displayContext;

	private IndustrializedSpecialItemRenderer(ArcaneDynamicItemRenderer renderer, ItemDisplayContext displayContext) {
		this.renderer = renderer;
		this.displayContext = displayContext;
	}

	@Override
	public void submit(@Nullable ItemStack stack, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int lightCoords, int overlayCoords, boolean hasFoil, int outlineColor) {
		// A null stack draws nothing. The stored display context is used instead of one from the
		// call, and foil and outline colour are not forwarded.
		if (stack != null) renderer.render(stack, displayContext, poseStack, submitNodeCollector, lightCoords, overlayCoords);
	}

	@Override
	public void getExtents(Consumer<Vector3fc> output) {
		// The extents span x and z from -1 to 1 and y from -1 to 2.5, a box that reaches further
		// above the origin than below it.
		output.accept(new Vector3f(-1.0f, -1.0f, -1.0f));
		output.accept(new Vector3f(1.0f, 2.5f, 1.0f));
	}

	@Override
	public ItemStack extractArgument(ItemStack stack) {
		// The copy gives the renderer a separate stack that later changes to the held stack do not
		// alter.
		return stack.copy();
	}

	public record Unbaked(RendererKind renderer, ItemDisplayContext displayContext) implements SpecialModelRenderer.Unbaked<ItemStack> {
		public static final MapCodec<Unbaked> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
			RendererKind.CODEC.fieldOf("renderer").forGetter(Unbaked::renderer),
			ItemDisplayContext.CODEC.optionalFieldOf("display_context", ItemDisplayContext.NONE).forGetter(Unbaked::displayContext)
		).apply(instance, Unbaked::new));

		@Override
		public @Nullable SpecialModelRenderer<ItemStack> bake(BakingContext context) {
			// The switch expression covers every RendererKind, so adding a kind without a case
			// here fails to compile.
			ArcaneDynamicItemRenderer dynamicRenderer = switch (renderer) {
				case CRUSHER -> new CrusherItemRenderer();
				case ENERGY_BATTERY -> new EnergyBatteryItemRenderer();
				case UNIVERSAL_ARCANE_CONNECTOR -> new UniversalArcaneConnectorItemRenderer();
			};
			return new IndustrializedSpecialItemRenderer(dynamicRenderer, displayContext);
		}

		@Override
		public MapCodec<? extends SpecialModelRenderer.Unbaked<ItemStack>> type() {
			return MAP_CODEC;
		}
	}

	public enum RendererKind implements StringRepresentable {
		CRUSHER("crusher"),
		ENERGY_BATTERY("energy_battery"),
		UNIVERSAL_ARCANE_CONNECTOR("universal_arcane_connector");

		/**
		 * Decodes and encodes by serialized name, so "energy_battery" in model data maps to
		 * ENERGY_BATTERY.
		 */
		public static final Codec<RendererKind> CODEC = StringRepresentable.fromEnum(RendererKind::values);

		private final String serializedName;

		RendererKind(String serializedName) {
			this.serializedName = serializedName;
		}

		@Override
		public String getSerializedName() {
			return serializedName;
		}
	}
}
