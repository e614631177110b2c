// Stand-in for NeoForge's ClientPacketDistributor: sends payloads from the client to the server, here delivered in-process (not the real code).
package net.neoforged.neoforge.client.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.StandInClient;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    // The server handler sees the server-side player this client is connected as.
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player sender = StandInClient.connectedPlayer();
        NetworkRegistry.sendToServer(sender, payload);
        for (CustomPacketPayload more : payloads) {
            NetworkRegistry.sendToServer(sender, more);
        }
    }
}
