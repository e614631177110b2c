// Stand-in for NeoForge's ServerStoppingEvent: posted on the game bus when the server begins to stop (not the real code).
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

public class ServerStoppingEvent extends Event {
    /**
     * No getServer here, unlike NeoForge's event.
     */
    private final MinecraftServer server;

    public ServerStoppingEvent(MinecraftServer server) {
        this.server = server;
    }
}
