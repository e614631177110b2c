/*
 * Asks the server for the stock of one recipe in the terminal menu the client has open. The
 * composite codec writes the container id as a varint and then the recipe key, and reads them back
 * in that order through the canonical constructor.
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

/** Client -> server request for one recipe stock snapshot. */
public record ArcaneStorageTerminalRecipeStockQueryPayload(
        int containerId,
        ResourceKey<Recipe<?>> recipeId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ArcaneStorageTerminalRecipeStockQueryPayload> ID =
            new CustomPacketPayload.Type<>(IndustrializedContentIds.id("arcane_storage_terminal_recipe_stock_query"));
    /**
     * The server copies both fields into its stock reply, so the client can match the answer to
     * its menu and recipe.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ArcaneStorageTerminalRecipeStockQueryPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT,
                    ArcaneStorageTerminalRecipeStockQueryPayload::containerId,
                    ResourceKey.streamCodec(Registries.RECIPE),
                    ArcaneStorageTerminalRecipeStockQueryPayload::recipeId,
                    ArcaneStorageTerminalRecipeStockQueryPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
