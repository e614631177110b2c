// Stand-in for NeoForge's CustomBlockOutlineRenderer: draws a block's selection outline instead of the default box (not the real code).
package net.neoforged.neoforge.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;

@FunctionalInterface
public interface CustomBlockOutlineRenderer {
    // Returns true when the default outline must not be drawn.
    boolean render(BlockOutlineRenderState state, MultiBufferSource.BufferSource buffers, PoseStack poseStack,
            boolean translucentPass, LevelRenderState levelRenderState);
}
