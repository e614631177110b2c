// Stand-in for Minecraft's SoundSource: the volume category of a sound (not the real code).
package net.minecraft.sounds;

/**
 * Only four of Minecraft's categories. Others, such as HOSTILE, AMBIENT and WEATHER, are absent.
 */
public enum SoundSource {
    MASTER,
    BLOCKS,
    NEUTRAL,
    PLAYERS
}
