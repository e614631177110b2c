/*
 * Signal payload with no fields. The unit codec writes no bytes and always decodes to the shared
 * INSTANCE, so receiving the packet type alone is the whole message.
 */
package br.com.pritenix.industrialized.network;

import br.com.pritenix.industrialized.IndustrializedContentIds;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record LaserCannonPulsePayload() implements CustomPacketPayload {
	public static final LaserCannonPulsePayload INSTANCE = new LaserCannonPulsePayload();
	public static final Type<LaserCannonPulsePayload> ID = new Type<>(IndustrializedContentIds.id("laser_cannon_pulse"));
	public static final StreamCodec<ByteBuf, LaserCannonPulsePayload> CODEC = StreamCodec.unit(INSTANCE);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return ID;
	}
}
