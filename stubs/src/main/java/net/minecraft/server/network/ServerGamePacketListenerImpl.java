// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's server-side connection; sent packets are kept, not transmitted, and a slot packet for the player the in-process client is connected as reaches its open menu (not the real code).
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.StandInClient;

public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    private final Connection connection;
    public ServerPlayer player;
    private final List<Packet<?>> sent = new ArrayList<>();
    private boolean clientLoaded;

    /**
     * The cookie is dropped, so its latency and settings are not kept the way Minecraft's listener
     * keeps them.
     */
    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        this.server = server;
        this.connection = connection;
        this.player = player;
    }

    public void send(Packet<?> packet) {
        sent.add(packet);
        if (packet instanceof ClientboundContainerSetSlotPacket slotPacket && player == StandInClient.connectedPlayerOrNull()) {
            StandInClient.setSlot(slotPacket);
        }
    }

    public void markClientLoaded() {
        this.clientLoaded = true;
    }
}
