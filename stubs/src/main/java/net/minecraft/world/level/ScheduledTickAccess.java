// Stand-in for Minecraft's ScheduledTickAccess: schedules a block tick some game ticks ahead (not the real code).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

public interface ScheduledTickAccess {
    /**
     * Only a delayed block tick, unlike Minecraft's, which also schedules fluid ticks and ticks
     * with a priority.
     */
    void scheduleTick(BlockPos pos, Block block, int delay);
}
