/*
 * Network payload for a mana drill cast, holding an entity id and a skill index. Both are written
 * as VarInts, entityId first, and read back in that order. Any int value, in range or not, arrives
 * unchanged.
 */
package br.com.pritenix.industrialized.network;

import br.com.pritenix.industrialized.IndustrializedContentIds;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ManaDrillCastPayload(int entityId, int skillIndex) implements CustomPacketPayload {
	public static final Type<ManaDrillCastPayload> ID = new Type<>(IndustrializedContentIds.id("mana_drill_cast"));
	public static final StreamCodec<RegistryFriendlyByteBuf, ManaDrillCastPayload> CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, ManaDrillCastPayload::entityId,
			ByteBufCodecs.VAR_INT, ManaDrillCastPayload::skillIndex,
			ManaDrillCastPayload::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return ID;
	}
}
