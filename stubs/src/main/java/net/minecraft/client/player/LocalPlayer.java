// Stand-in for Minecraft's LocalPlayer: the player this client controls, in a game mode (not the real code).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends AbstractClientPlayer {
    private GameType gameMode = GameType.SURVIVAL;

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /**
     * Always false: the mode never leaves survival here.
     */
    @Override
    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }
}
