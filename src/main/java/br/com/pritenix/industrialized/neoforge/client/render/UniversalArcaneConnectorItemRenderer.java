/*
 * Adapts the universal arcane connector's block model renderer to the dynamic item renderer
 * interface. It ignores the stack and display context, passing only the pose, collector, light and
 * overlay to UniversalArcaneConnectorModelRenderer.renderItem.
 */
package br.com.pritenix.industrialized.neoforge.client.render;

import br.com.pritenix.client.render.ArcaneDynamicItemRenderer;
import br.com.pritenix.industrialized.neoforge.client.render.block.UniversalArcaneConnectorModelRenderer;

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
            final int overlay
    ) {
        UniversalArcaneConnectorModelRenderer.renderItem(poseStack, collector, light, overlay);
    }
}
