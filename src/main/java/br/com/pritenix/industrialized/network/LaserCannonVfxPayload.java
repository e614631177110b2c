/*
 * Network payload for a laser cannon visual cue. The cue field takes one of the eight constants
 * below, and caster is an int id. The payload also holds two double triples, x, y, z and ex, ey,
 * ez, plus four floats: nx, ny, nz and value. The hand-written codec lays these out as two
 * VarInts, six doubles (48 bytes) and four floats (16 bytes), and encode and decode must list the
 * fields in the same order.
 */
package br.com.pritenix.industrialized.network;

import br.com.pritenix.industrialized.IndustrializedContentIds;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record LaserCannonVfxPayload(int cue, int caster, double x, double y, double z, double ex, double ey, double ez, float nx, float ny, float nz, float value) implements CustomPacketPayload {
	/**
	 * The constants run from 0 to 7 and go on the wire as the VarInt cue. The decoder takes any
	 * int, so a receiver must handle values outside this set.
	 */
	public static final int PULSE = 0;
	public static final int BEAM_MINED = 1;
	public static final int OVERCHARGE = 2;
	public static final int SPLIT = 3;
	public static final int OVERHEAT = 4;
	public static final int PRISM_SHATTER = 5;
	public static final int CHARGE = 6;
	public static final int PRISM_THROW = 7;
	public static final Type<LaserCannonVfxPayload> ID = new Type<>(IndustrializedContentIds.id("laser_cannon_vfx"));
	public static final StreamCodec<RegistryFriendlyByteBuf, LaserCannonVfxPayload> CODEC = StreamCodec.of((buffer, payload) -> {
		buffer.writeVarInt(payload.cue);
		buffer.writeVarInt(payload.caster);
		buffer.writeDouble(payload.x);
		buffer.writeDouble(payload.y);
		buffer.writeDouble(payload.z);
		buffer.writeDouble(payload.ex);
		buffer.writeDouble(payload.ey);
		buffer.writeDouble(payload.ez);
		buffer.writeFloat(payload.nx);
		buffer.writeFloat(payload.ny);
		buffer.writeFloat(payload.nz);
		buffer.writeFloat(payload.value);
	}, buffer -> new LaserCannonVfxPayload(
		buffer.readVarInt(), buffer.readVarInt(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
		buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat()));

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return ID;
	}
}
