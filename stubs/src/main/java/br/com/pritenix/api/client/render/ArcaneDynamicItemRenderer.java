// Stand-in for the base mod's ArcaneDynamicItemRenderer: code that draws an item stack itself (not the real code).
package br.com.pritenix.api.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public interface ArcaneDynamicItemRenderer {
    void render(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector, int light, int overlay);
}
