// Stand-in for Minecraft's ClientboundContainerSetSlotPacket: one menu slot's new stack for a client (not the real code).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public record ClientboundContainerSetSlotPacket(int containerId, int stateId, int slot, ItemStack itemStack)
        implements Packet<ClientGamePacketListener> {
    public ClientboundContainerSetSlotPacket {
        itemStack = itemStack.copy();
    }
}
