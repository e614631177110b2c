// Stand-in for Minecraft's Packet: a message handled by a listener (not the real code; nothing is sent between processes).
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
