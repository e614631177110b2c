// Stand-in for Minecraft's LevelReader: a BlockGetter that knows its loaded area and side (not the real code).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();

    /** The stand-in level is one unbounded loaded area within the build height. */
    default boolean hasChunkAt(BlockPos pos) {
        return pos.getY() >= getMinY() && pos.getY() <= getMaxY();
    }

    /**
     * Both build heights are fixed here, unlike Minecraft, which reads them from the dimension
     * type.
     */
    default int getMinY() {
        return -64;
    }

    default int getMaxY() {
        return 319;
    }
}
