// Stand-in for NeoForge's NetworkRegistry: the registered payloads, and in-process delivery through their codecs (not the real code).
package net.neoforged.neoforge.network.registration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import io.netty.buffer.Unpooled;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.StandInClient;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    public enum Direction {
        TO_CLIENT,
        TO_SERVER
    }

    /** One registered payload type. */
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, Direction direction,
            String version) {
    }

    /**
     * The version in each registration is stored but never compared, while NeoForge negotiates
     * payload versions with each connection.
     */
    private static final Map<Identifier, Registration<?>> PAYLOADS = new LinkedHashMap<>();
    private static final Set<Connection> CONFIGURED = Collections.newSetFromMap(new WeakHashMap<>());
    private static boolean clientHandlersActive;

    private NetworkRegistry() {
    }

    static synchronized void add(Registration<?> registration) {
        Identifier id = registration.type().id();
        if (PAYLOADS.containsKey(id)) {
            throw new IllegalStateException("Payload " + id + " registered twice");
        }
        PAYLOADS.put(id, registration);
    }

    /** Every registered payload, in registration order. */
    public static synchronized List<Registration<?>> payloads() {
        return List.copyOf(PAYLOADS.values());
    }

    /** Stand-in: forgets the registered payloads before a new load. */
    public static synchronized void reset(boolean clientPresent) {
        PAYLOADS.clear();
        clientHandlersActive = clientPresent;
    }

    /** Marks a test connection as having negotiated every registered payload. */
    public static void configureMockConnection(Connection connection) {
        CONFIGURED.add(connection);
    }

    /**
     * Delivers a client-bound payload to the player in this process: it is encoded and decoded
     * through its codec, then handed to its handler when it is addressed to the player the loaded
     * client is connected as (a dedicated server has no client side to run it, and other players'
     * clients are not in this process).
     */
    public static void sendToClient(Player receiver, CustomPacketPayload payload) {
        deliver(receiver, payload, Direction.TO_CLIENT, handledByClient(receiver));
    }

    private static boolean handledByClient(Player receiver) {
        return clientHandlersActive && receiver == StandInClient.connectedPlayerOrNull();
    }

    /** Delivers a server-bound payload from this player to its server handler, through its codec. */
    public static void sendToServer(Player sender, CustomPacketPayload payload) {
        deliver(sender, payload, Direction.TO_SERVER, true);
    }

    private static void deliver(Player player, CustomPacketPayload payload, Direction direction, boolean handle) {
        Registration<?> registration;
        synchronized (NetworkRegistry.class) {
            registration = PAYLOADS.get(payload.type().id());
        }
        if (registration == null || registration.direction() != direction) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to go " + direction);
        }
        handle(registration, player, payload, handle);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(Registration<T> registration, Player player,
            CustomPacketPayload payload, boolean handle) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.level().registryAccess());
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec = registration.codec();
        encode(codec, buffer, (T) payload);
        T received = codec.decode(buffer);
        if (!handle) {
            return;
        }
        Direction back = registration.direction() == Direction.TO_CLIENT ? Direction.TO_SERVER : Direction.TO_CLIENT;
        // A client handler sees the client's own player; replies still travel on the server-side player's connection.
        Player handling = registration.direction() == Direction.TO_CLIENT ? StandInClient.receivingPlayer(player) : player;
        // The handler runs at once on the calling thread, inside the send call, whereas NeoForge
        // hands received payloads to the receiving side's main thread by default.
        registration.handler().handle(received, new IPayloadContext() {
            @Override
            public Player player() {
                return handling;
            }

            @Override
            public void reply(CustomPacketPayload answer) {
                deliver(player, answer, back, back == Direction.TO_SERVER || handledByClient(player));
            }
        });
    }

    private static <B, T> void encode(StreamCodec<B, T> codec, B buffer, T value) {
        codec.encode(buffer, value);
    }
}
