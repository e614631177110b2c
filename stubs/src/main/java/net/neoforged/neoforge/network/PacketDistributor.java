// Stand-in for NeoForge's PacketDistributor: picks the players a server payload goes to and delivers it in-process (not the real code).
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(List.of(player), payload, payloads);
    }

    /** The entity itself when it is a player, and every other player in its level (the stand-in tracks everything). */
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload,
            CustomPacketPayload... payloads) {
        List<ServerPlayer> targets = new ArrayList<>();
        if (entity instanceof ServerPlayer self) {
            targets.add(self);
        }
        if (entity.level() instanceof ServerLevel level) {
            for (ServerPlayer player : level.players()) {
                if (!targets.contains(player)) {
                    targets.add(player);
                }
            }
        }
        send(targets, payload, payloads);
    }

    /** Players of the level within radius of the point, except the excluded one. */
    public static void sendToPlayersNear(ServerLevel level, ServerPlayer excluded, double x, double y, double z,
            double radius, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        List<ServerPlayer> targets = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            if (player != excluded && player.distanceToSqr(x, y, z) <= radius * radius) {
                targets.add(player);
            }
        }
        send(targets, payload, payloads);
    }

    private static void send(List<ServerPlayer> targets, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Each payload goes out on its own, in order, while NeoForge bundles several payloads into
        // one bundle packet.
        for (ServerPlayer player : targets) {
            NetworkRegistry.sendToClient(player, payload);
            for (CustomPacketPayload more : payloads) {
                NetworkRegistry.sendToClient(player, more);
            }
        }
    }
}
