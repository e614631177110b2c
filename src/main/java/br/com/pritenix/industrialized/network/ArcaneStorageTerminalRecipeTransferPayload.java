/*
 * Network payload that names a container, a recipe by registry key, and a maxTransfer flag. The
 * composite codec writes a VarInt container id, then the recipe key, then one boolean byte, and
 * reads them back in the same order into the canonical constructor. Only the key crosses the wire,
 * never the recipe itself.
 */
package br.com.pritenix.industrialized.network;

import br.com.pritenix.industrialized.IndustrializedContentIds;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.Recipe;

public record ArcaneStorageTerminalRecipeTransferPayload(
		int containerId,
		ResourceKey<Recipe<?>> recipeId,
		boolean maxTransfer
) implements CustomPacketPayload {
	public static final Type<ArcaneStorageTerminalRecipeTransferPayload> ID = new Type<>(
			IndustrializedContentIds.id("arcane_storage_terminal_recipe_transfer"));

	public static final StreamCodec<RegistryFriendlyByteBuf, ArcaneStorageTerminalRecipeTransferPayload> CODEC =
			StreamCodec.composite(
					ByteBufCodecs.VAR_INT, ArcaneStorageTerminalRecipeTransferPayload::containerId,
					ResourceKey.streamCodec(Registries.RECIPE), ArcaneStorageTerminalRecipeTransferPayload::recipeId,
					ByteBufCodecs.BOOL, ArcaneStorageTerminalRecipeTransferPayload::maxTransfer,
					ArcaneStorageTerminalRecipeTransferPayload::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return ID;
	}
}
