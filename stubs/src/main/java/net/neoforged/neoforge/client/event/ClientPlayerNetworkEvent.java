// Stand-in for NeoForge's ClientPlayerNetworkEvent: game-bus events about the client's connection to a server (not the real code).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.Event;

import org.jspecify.annotations.Nullable;

public abstract class ClientPlayerNetworkEvent extends Event {
    /**
     * Kept here with no getter, unlike NeoForge's event, which exposes getPlayer().
     */
    private final @Nullable LocalPlayer player;

    protected ClientPlayerNetworkEvent(@Nullable LocalPlayer player) {
        this.player = player;
    }

    // The client is leaving the server.
    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(@Nullable LocalPlayer player) {
            super(player);
        }
    }
}
