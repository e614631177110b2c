// Stand-in for Minecraft's BlockAndTintGetter: block access that can also answer tint questions (not the real code).
package net.minecraft.client.renderer.block;

import net.minecraft.world.level.BlockGetter;

public interface BlockAndTintGetter extends BlockGetter {
}
