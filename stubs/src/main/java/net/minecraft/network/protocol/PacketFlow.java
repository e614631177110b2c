// Stand-in for Minecraft's PacketFlow: the direction packets travel (not the real code).
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND,
    CLIENTBOUND;
}
