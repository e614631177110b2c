// Stand-in for Minecraft's GameType: a player's game mode (not the real code).
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR
}
