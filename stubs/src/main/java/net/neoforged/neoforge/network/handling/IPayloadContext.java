// Stand-in for NeoForge's IPayloadContext: who a payload came from or went to, and a way to answer it (not the real code).
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** On the server the sending player; on the client the receiving player. */
    Player player();

    /** Sends a payload back the way this one came. */
    void reply(CustomPacketPayload payload);
}
