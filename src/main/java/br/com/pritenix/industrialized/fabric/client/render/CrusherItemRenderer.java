/*
 * Draws the crusher item by passing the display context, pose stack, collector, light and overlay
 * it receives to CrusherModelRenderer.renderItem.
 */
package br.com.pritenix.industrialized.fabric.client.render;

import br.com.pritenix.client.render.ArcaneDynamicItemRenderer;
import br.com.pritenix.industrialized.fabric.client.render.block.CrusherModelRenderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class CrusherItemRenderer implements ArcaneDynamicItemRenderer {
	@Override
	public void render(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay) {
		// The stack is not passed on, so every crusher stack draws the same model.
		CrusherModelRenderer.renderItem(displayContext, poseStack, collector, light, overlay);
	}
}
