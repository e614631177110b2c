// Stand-in for NeoForge's CommonHooks: firing the block-break event before a player breaks a block (not the real code).
package net.neoforged.neoforge.common;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

public final class CommonHooks {
    private CommonHooks() {
    }

    /**
     * Posts BreakBlockEvent on the game bus. Spectators and adventure-mode players may not break
     * blocks, so their event starts out cancelled.
     */
    public static BreakBlockEvent fireBlockBreak(Level level, GameType gameType, ServerPlayer player, BlockPos pos,
            BlockState state) {
        BreakBlockEvent event = new BreakBlockEvent(level, pos, state, player);
        // Unlike NeoForge, the held item is ignored: there is no cancel when it cannot destroy the
        // block, and no adventure-mode exception.
        if (gameType == GameType.SPECTATOR || gameType == GameType.ADVENTURE) {
            event.setCanceled(true);
        }
        return NeoForge.EVENT_BUS.post(event);
    }
}
