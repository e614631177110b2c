// Stand-in for Minecraft's ItemEnchantments: enchantment levels on a stack (not the real code).
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
    /**
     * Any integer level decodes here, including 0 or negatives, while Minecraft's codec accepts
     * only levels from 1 to 255.
     */
    public static final Codec<ItemEnchantments> CODEC = Codec.unboundedMap(
            BuiltInRegistries.ENCHANTMENT.holderByNameCodec(), Codec.INT).xmap(ItemEnchantments::new, ItemEnchantments::levels);
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemEnchantments> STREAM_CODEC = StreamCodec.of(
            (buffer, value) -> {
                ByteBufCodecs.VAR_INT.encode(buffer, value.levels.size());
                value.levels.forEach((holder, level) -> {
                    ByteBufCodecs.VAR_INT.encode(buffer, BuiltInRegistries.ENCHANTMENT.getId(holder.value()));
                    ByteBufCodecs.VAR_INT.encode(buffer, level);
                });
            },
            buffer -> {
                int size = ByteBufCodecs.VAR_INT.decode(buffer);
                Map<Holder<Enchantment>, Integer> levels = new LinkedHashMap<>();
                for (int i = 0; i < size; i++) {
                    Enchantment enchantment = BuiltInRegistries.ENCHANTMENT.byId(ByteBufCodecs.VAR_INT.decode(buffer));
                    levels.put(BuiltInRegistries.ENCHANTMENT.wrapAsHolder(enchantment), ByteBufCodecs.VAR_INT.decode(buffer));
                }
                return new ItemEnchantments(levels);
            });

    public ItemEnchantments {
        levels = Collections.unmodifiableMap(new LinkedHashMap<>(levels));
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        for (Map.Entry<Holder<Enchantment>, Integer> entry : levels.entrySet()) {
            if (entry.getKey().is(enchantment)) {
                return entry.getValue();
            }
        }
        return 0;
    }

    public Set<Holder<Enchantment>> keySet() {
        return levels.keySet();
    }

    /** A copy with one enchantment set to a level (0 removes it). */
    public ItemEnchantments with(Holder<Enchantment> enchantment, int level) {
        Map<Holder<Enchantment>, Integer> copy = new LinkedHashMap<>();
        levels.forEach((holder, value) -> {
            if (!holder.is(enchantment)) {
                copy.put(holder, value);
            }
        });
        if (level > 0) {
            copy.put(enchantment, level);
        }
        return new ItemEnchantments(copy);
    }
}
