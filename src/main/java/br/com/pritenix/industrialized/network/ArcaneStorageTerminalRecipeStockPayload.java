/*
 * Carries the server's answer to a recipe stock query: the container id of the open menu, the
 * recipe key, and up to 64 item stacks, which the client handler passes to the matching terminal
 * menu. The compact constructor normalises every list, whether the server builds it or the decoder
 * does. The hand-written codec sends each stack as a one-item prototype followed by its count.
 */
package br.com.pritenix.industrialized.network;

import br.com.pritenix.industrialized.IndustrializedContentIds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;

/** Server -> client stock snapshot for one recipe view. */
public record ArcaneStorageTerminalRecipeStockPayload(
        int containerId,
        ResourceKey<Recipe<?>> recipeId,
        List<ItemStack> stock) implements CustomPacketPayload {
    /**
     * Cap on stock entries. The constructor truncates to it and the decoder rejects a larger
     * declared size, so any list built through the constructor always encodes within the limit.
     */
    public static final int MAX_ENTRIES = 64;
    public static final CustomPacketPayload.Type<ArcaneStorageTerminalRecipeStockPayload> ID =
            new CustomPacketPayload.Type<>(IndustrializedContentIds.id("arcane_storage_terminal_recipe_stock"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ArcaneStorageTerminalRecipeStockPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public ArcaneStorageTerminalRecipeStockPayload decode(RegistryFriendlyByteBuf buffer) {
                    int containerId = buffer.readVarInt();
                    ResourceKey<Recipe<?>> recipeId = ResourceKey.streamCodec(Registries.RECIPE).decode(buffer);
                    int size = buffer.readVarInt();
                    // The declared size is checked before the list is allocated, so a negative or
                    // oversized count fails decoding instead of sizing an ArrayList from it.
                    if (size < 0 || size > MAX_ENTRIES) throw new IllegalArgumentException("Recipe stock of " + size + " entries");
                    List<ItemStack> stock = new ArrayList<>(size);
                    for (int index = 0; index < size; index++) {
                        ItemStack prototype = ItemStack.STREAM_CODEC.decode(buffer);
                        int count = buffer.readVarInt();
                        // Entries whose count is zero or negative are dropped here, and the
                        // constructor then strips empties again and copies each stack.
                        if (count > 0) stock.add(prototype.copyWithCount(count));
                    }
                    return new ArcaneStorageTerminalRecipeStockPayload(containerId, recipeId, stock);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buffer, ArcaneStorageTerminalRecipeStockPayload payload) {
                    buffer.writeVarInt(payload.containerId());
                    ResourceKey.streamCodec(Registries.RECIPE).encode(buffer, payload.recipeId());
                    buffer.writeVarInt(payload.stock().size());
                    for (ItemStack stack : payload.stock()) {
                        // The stack goes out with count 1 and its real count follows as a separate
                        // varint. For a stack of 40, the buffer holds the one-item prototype and
                        // then 40, and decode rebuilds it with copyWithCount(40).
                        ItemStack.STREAM_CODEC.encode(buffer, stack.copyWithCount(1));
                        buffer.writeVarInt(stack.getCount());
                    }
                }
            };

    /**
     * Keeps non-empty stacks in order, stops after 64, and copies each into an unmodifiable list;
     * a null stock throws NullPointerException. With 70 non-empty stacks, only the first 64
     * survive.
     */
    public ArcaneStorageTerminalRecipeStockPayload {
        stock = stock.stream()
                .filter(stack -> !stack.isEmpty())
                .limit(MAX_ENTRIES)
                .map(ItemStack::copy)
                .toList();
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
