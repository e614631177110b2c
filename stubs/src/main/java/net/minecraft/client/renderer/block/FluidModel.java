// Stand-in for Minecraft's FluidModel: the textures and tint a fluid is drawn with (not the real code).
package net.minecraft.client.renderer.block;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.resources.model.Material;

import org.jspecify.annotations.Nullable;

public record FluidModel(Material stillMaterial, Material flowingMaterial, @Nullable BlockTintSource tintSource) {
}
