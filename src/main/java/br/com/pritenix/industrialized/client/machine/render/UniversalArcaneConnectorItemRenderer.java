/*
 * Draws the universal arcane connector as an item by forwarding the pose stack, collector, light
 * and overlay to the connector model renderer's item path; the stack and display context it
 * receives go unused.
 */
package br.com.pritenix.industrialized.client.machine.render;

import br.com.pritenix.api.client.render.ArcaneDynamicItemRenderer;
import br.com.pritenix.industrialized.client.machine.render.block.UniversalArcaneConnectorModelRenderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class UniversalArcaneConnectorItemRenderer implements ArcaneDynamicItemRenderer {
	@Override
	public void render(
			final ItemStack stack,
			final ItemDisplayContext displayContext,
			final PoseStack poseStack,
			final SubmitNodeCollector collector,
			final int light,
			final int overlay) {
		UniversalArcaneConnectorModelRenderer.renderItem(poseStack, collector, light, overlay);
	}
}
