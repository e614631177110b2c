// Stand-in for Minecraft's ServerPlayerGameMode: a player's game mode and the mining path that breaks blocks (not the real code).
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.CommonHooks;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    public boolean changeGameModeForPlayer(GameType gameType) {
        if (gameType == gameModeForPlayer) {
            return false;
        }
        this.gameModeForPlayer = gameType;
        // Only instabuild and invulnerable change. Minecraft's game types also set the flight and
        // may-build abilities, and NeoForge posts a game-mode change event.
        player.getAbilities().instabuild = gameType == GameType.CREATIVE;
        player.getAbilities().invulnerable = gameType == GameType.CREATIVE || gameType == GameType.SPECTATOR;
        return true;
    }

    public boolean isCreative() {
        return gameModeForPlayer == GameType.CREATIVE;
    }

    /** Breaks the block as this player: break event, playerWillDestroy, removal, and drops in survival with the right tool. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || !isCreative() && state.getDestroySpeed(level, pos) < 0.0F) {
            return false;
        }
        if (CommonHooks.fireBlockBreak(level, gameModeForPlayer, player, pos, state).isCanceled()) {
            return false;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        BlockState destroyed = state.getBlock().playerWillDestroy(level, pos, state, player);
        boolean removed = level.removeBlock(pos, false);
        if (removed && !isCreative()) {
            // The held tool is only copied for the drops. Nothing damages it and no mine-block
            // stat runs, though Minecraft's mining does both.
            ItemStack tool = player.getMainHandItem();
            if (player.hasCorrectToolForDrops(destroyed)) {
                Block.dropResources(destroyed, level, pos, blockEntity, player, tool.copy());
            }
        }
        return removed;
    }
}
