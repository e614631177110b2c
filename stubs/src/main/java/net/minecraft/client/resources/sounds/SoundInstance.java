// Stand-in for Minecraft's SoundInstance: a sound to play (not the real code).
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
