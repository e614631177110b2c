/*
 * Network payload that carries a container id and the number of items requested for autocraft. The
 * codec writes both values as VarInts, containerId first, and decodes them in the same order into
 * the canonical constructor. Any int, negative ones included, passes through unchanged.
 */
package br.com.pritenix.industrialized.network;

import br.com.pritenix.industrialized.IndustrializedContentIds;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ArcaneStorageTerminalAutocraftAmountPayload(
		int containerId,
		int requestedItems
) implements CustomPacketPayload {
	public static final Type<ArcaneStorageTerminalAutocraftAmountPayload> ID = new Type<>(
			IndustrializedContentIds.id("arcane_storage_terminal_autocraft_amount"));

	public static final StreamCodec<RegistryFriendlyByteBuf, ArcaneStorageTerminalAutocraftAmountPayload> CODEC =
			StreamCodec.composite(
					ByteBufCodecs.VAR_INT, ArcaneStorageTerminalAutocraftAmountPayload::containerId,
					ByteBufCodecs.VAR_INT, ArcaneStorageTerminalAutocraftAmountPayload::requestedItems,
					ArcaneStorageTerminalAutocraftAmountPayload::new);

	/**
	 * Returns the shared ID so that this payload's type identifier is sent with every copy.
	 */
	@Override
	public Type<? extends CustomPacketPayload> type() {
		return ID;
	}
}
