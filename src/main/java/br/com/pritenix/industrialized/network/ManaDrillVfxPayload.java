/*
 * Network payload for a mana drill visual cue. The cue is BITE (0) or CATACLYSM (1), followed by
 * an int caster id, a double position x, y, z and a float triple dx, dy, dz. On the wire this is
 * two VarInts, three doubles (24 bytes) and three floats (12 bytes). The decoder reads the fields
 * back in the same order.
 */
package br.com.pritenix.industrialized.network;

import br.com.pritenix.industrialized.IndustrializedContentIds;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ManaDrillVfxPayload(int cue, int caster, double x, double y, double z, float dx, float dy, float dz) implements CustomPacketPayload {
	public static final int BITE = 0;
	public static final int CATACLYSM = 1;
	public static final Type<ManaDrillVfxPayload> ID = new Type<>(IndustrializedContentIds.id("mana_drill_vfx"));
	public static final StreamCodec<RegistryFriendlyByteBuf, ManaDrillVfxPayload> CODEC = StreamCodec.of((buffer, payload) -> {
		buffer.writeVarInt(payload.cue);
		buffer.writeVarInt(payload.caster);
		buffer.writeDouble(payload.x);
		buffer.writeDouble(payload.y);
		buffer.writeDouble(payload.z);
		buffer.writeFloat(payload.dx);
		buffer.writeFloat(payload.dy);
		buffer.writeFloat(payload.dz);
	}, buffer -> new ManaDrillVfxPayload(
		buffer.readVarInt(), buffer.readVarInt(),
		buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
		buffer.readFloat(), buffer.readFloat(), buffer.readFloat()));

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return ID;
	}
}
