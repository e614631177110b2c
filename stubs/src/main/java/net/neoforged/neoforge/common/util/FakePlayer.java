// Stand-in for NeoForge's FakePlayer: a server player acting for machines, over a connection that drops packets (not the real code).
package net.neoforged.neoforge.common.util;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/**
 * Unlike NeoForge's FakePlayer, which turns ticking, damage, death, stats and chat messages into
 * no-ops, this one only drops packets.
 */
public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile profile) {
        super(level.getServer(), level, profile, ClientInformation.createDefault());
        this.connection = new FakePlayerNetHandler(this, profile);
    }

    /** A packet listener with no client behind it: whatever is sent to a fake player is dropped. */
    private static final class FakePlayerNetHandler extends ServerGamePacketListenerImpl {
        FakePlayerNetHandler(FakePlayer player, GameProfile profile) {
            super(player.getServer(), new Connection(PacketFlow.SERVERBOUND), player,
                    CommonListenerCookie.createInitial(profile, false));
        }

        @Override
        public void send(Packet<?> packet) {
        }
    }
}
