// Stand-in for Minecraft's LevelRenderer: packed light lookup (the stand-in has no lighting engine, so full light) (not the real code).
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class LevelRenderer {
    // Block light 15 and sky light 15, packed as Minecraft packs light coordinates.
    private static final int FULL_BRIGHT = 15 << 4 | 15 << 20;

    private LevelRenderer() {
    }

    /**
     * Ignores both arguments; Minecraft reads the light there.
     */
    public static int getLightCoords(Level level, BlockPos pos) {
        return FULL_BRIGHT;
    }
}
