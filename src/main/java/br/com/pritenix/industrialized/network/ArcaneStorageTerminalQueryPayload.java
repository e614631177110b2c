/*
 * Network payload that carries a container id and a search query string. The compact constructor
 * normalizes the query, so the codec's 64-character limit is never exceeded on encode. Decoding
 * runs the constructor again, which leaves an already normalized query unchanged.
 */
package br.com.pritenix.industrialized.network;

import br.com.pritenix.industrialized.IndustrializedContentIds;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ArcaneStorageTerminalQueryPayload(
		int containerId,
		String query
) implements CustomPacketPayload {
	public static final Type<ArcaneStorageTerminalQueryPayload> ID = new Type<>(
			IndustrializedContentIds.id("arcane_storage_terminal_query"));

	public static final StreamCodec<RegistryFriendlyByteBuf, ArcaneStorageTerminalQueryPayload> CODEC =
			new StreamCodec<>() {
				@Override
				public ArcaneStorageTerminalQueryPayload decode(RegistryFriendlyByteBuf buffer) {
					// readUtf(64) rejects any incoming string longer than 64 characters, the same
					// limit the constructor enforces.
					return new ArcaneStorageTerminalQueryPayload(buffer.readVarInt(), buffer.readUtf(64));
				}

				@Override
				public void encode(RegistryFriendlyByteBuf buffer, ArcaneStorageTerminalQueryPayload payload) {
					buffer.writeVarInt(payload.containerId());
					buffer.writeUtf(payload.query(), 64);
				}
			};

	/**
	 * A null query becomes an empty string, and surrounding whitespace is stripped before the
	 * length cap. For example, "  iron ingot " becomes "iron ingot", and a 70-character query
	 * keeps only its first 64 characters.
	 */
	public ArcaneStorageTerminalQueryPayload {
		query = query == null ? "" : query.strip();
		if (query.length() > 64) {
			query = query.substring(0, 64);
		}
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return ID;
	}
}
