// Stand-in for Minecraft's BlockOutlineRenderState: the outlined block of a frame (not the real code).
package net.minecraft.client.renderer.state.level;

import net.minecraft.core.BlockPos;

public record BlockOutlineRenderState(BlockPos pos, boolean isTranslucent, boolean highContrast) {
}
