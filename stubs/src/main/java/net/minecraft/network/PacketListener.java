// Stand-in for Minecraft's PacketListener: something that handles received packets (not the real code).
package net.minecraft.network;

public interface PacketListener {
}
