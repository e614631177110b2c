// Stand-in for Minecraft's Ingredient: a set of items given directly or by tag, tested against stacks (not the real code).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    /** "ns:item", "#ns:tag", or a list of item ids. */
    public static final Codec<Ingredient> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Ingredient, T>> decode(DynamicOps<T> ops, T input) {
            Optional<String> single = ops.getStringValue(input).result();
            if (single.isPresent()) {
                return parseId(single.get()).map(ingredient -> Pair.of(ingredient, ops.empty()));
            }
            Optional<Stream<T>> list = ops.getStream(input).result();
            if (list.isEmpty()) {
                return DataResult.error(() -> "Not an ingredient: " + input);
            }
            List<Holder<Item>> items = new ArrayList<>();
            for (T element : (Iterable<T>) list.get()::iterator) {
                Optional<String> id = ops.getStringValue(element).result();
                if (id.isEmpty() || id.get().startsWith("#")) {
                    return DataResult.error(() -> "Ingredient lists hold item ids only: " + element);
                }
                DataResult<Ingredient> one = parseId(id.get());
                if (one.result().isEmpty()) {
                    return DataResult.error(() -> "Unknown item: " + id.get());
                }
                items.addAll(one.result().get().items);
            }
            if (items.isEmpty()) {
                return DataResult.error(() -> "Empty ingredient");
            }
            return DataResult.success(Pair.of(new Ingredient(items, null), ops.empty()));
        }

        @Override
        public <T> DataResult<T> encode(Ingredient input, DynamicOps<T> ops, T prefix) {
            if (input.tag != null) {
                return DataResult.success(ops.createString("#" + input.tag.location()));
            }
            if (input.items.size() == 1) {
                return DataResult.success(ops.createString(idOf(input.items.get(0))));
            }
            return DataResult.success(ops.createList(input.items.stream().map(item -> ops.createString(idOf(item)))));
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buffer, ingredient) -> {
                // Tag ingredients go out as their current item ids and come back as plain item
                // lists; Minecraft's holder set codec can send the tag id itself.
                List<Holder<Item>> items = ingredient.items().toList();
                ByteBufCodecs.VAR_INT.encode(buffer, items.size());
                for (Holder<Item> item : items) {
                    ByteBufCodecs.VAR_INT.encode(buffer, BuiltInRegistries.ITEM.getId(item.value()));
                }
            },
            buffer -> {
                int size = ByteBufCodecs.VAR_INT.decode(buffer);
                List<Holder<Item>> items = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    items.add(BuiltInRegistries.ITEM.byId(ByteBufCodecs.VAR_INT.decode(buffer)).builtInRegistryHolder());
                }
                return new Ingredient(items, null);
            });
    public static final StreamCodec<RegistryFriendlyByteBuf, Optional<Ingredient>> OPTIONAL_CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buffer, ingredient) -> {
                buffer.writeBoolean(ingredient.isPresent());
                ingredient.ifPresent(value -> CONTENTS_STREAM_CODEC.encode(buffer, value));
            },
            buffer -> buffer.readBoolean() ? Optional.of(CONTENTS_STREAM_CODEC.decode(buffer)) : Optional.empty());

    private final List<Holder<Item>> items;
    private final TagKey<Item> tag;

    private Ingredient(List<Holder<Item>> items, TagKey<Item> tag) {
        this.items = List.copyOf(items);
        this.tag = tag;
    }

    private static String idOf(Holder<Item> item) {
        return BuiltInRegistries.ITEM.getKey(item.value()).toString();
    }

    private static DataResult<Ingredient> parseId(String id) {
        if (id.startsWith("#")) {
            Identifier tagId = Identifier.tryParse(id.substring(1));
            // Any well-formed tag id is accepted here, even an unknown one; Minecraft reports a
            // missing tag when its registry lookup does not know it.
            return tagId == null ? DataResult.error(() -> "Bad tag " + id)
                    : DataResult.success(of(TagKey.create(Registries.ITEM, tagId)));
        }
        Identifier itemId = Identifier.tryParse(id);
        if (itemId == null || !BuiltInRegistries.ITEM.containsKey(itemId)) {
            return DataResult.error(() -> "Unknown item " + id);
        }
        return DataResult.success(of(BuiltInRegistries.ITEM.getValue(itemId)));
    }

    public static Ingredient of(ItemLike... items) {
        return of(Arrays.stream(items));
    }

    public static Ingredient of(Stream<? extends ItemLike> items) {
        return new Ingredient(items.map(item -> item.asItem().builtInRegistryHolder()).toList(), null);
    }

    /** Tag members are looked up at test time. */
    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(), tag);
    }

    /** The item holders this ingredient accepts. */
    public Stream<Holder<Item>> items() {
        if (tag != null) {
            List<Holder<Item>> members = new ArrayList<>();
            BuiltInRegistries.ITEM.getTagOrEmpty(tag).forEach(members::add);
            return members.stream();
        }
        return items.stream();
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        if (tag != null) {
            return stack.is(tag);
        }
        for (Holder<Item> item : items) {
            if (stack.is(item.value())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Ingredient other && java.util.Objects.equals(other.tag, tag)
                && other.items.stream().map(Holder::value).toList().equals(items.stream().map(Holder::value).toList());
    }

    @Override
    public int hashCode() {
        return tag != null ? tag.hashCode() : items.stream().map(Holder::value).toList().hashCode();
    }

    @Override
    public String toString() {
        return tag != null ? "Ingredient[#" + tag.location() + "]" : "Ingredient" + items.stream().map(Ingredient::idOf).toList();
    }
}
