// Stand-in for Minecraft's DataComponentPatch: component values set or removed relative to an item's defaults (not the real code).
package net.minecraft.core.component;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    /** A map from component id to value; removals are written as "!id": {}. Transient components are skipped. */
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<DataComponentPatch, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(entries -> {
                Map<DataComponentType<?>, Optional<?>> values = new LinkedHashMap<>();
                for (Pair<T, T> entry : (Iterable<Pair<T, T>>) entries::iterator) {
                    DataResult<String> name = ops.getStringValue(entry.getFirst());
                    if (name.result().isEmpty()) {
                        return DataResult.error(() -> "Component key is not a string: " + entry.getFirst());
                    }
                    String key = name.result().get();
                    boolean removed = key.startsWith("!");
                    Identifier id = Identifier.tryParse(removed ? key.substring(1) : key);
                    DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
                    if (type == null) {
                        return DataResult.error(() -> "Unknown component: " + key);
                    }
                    if (removed) {
                        values.put(type, Optional.empty());
                        continue;
                    }
                    // A set entry for a transient component (null codec) is dropped here without
                    // error, whereas Minecraft's patch codec rejects transient component keys with
                    // a decode error.
                    if (type.codec() == null) {
                        continue;
                    }
                    DataResult<?> value = type.codec().parse(ops, entry.getSecond());
                    if (value.result().isEmpty()) {
                        return DataResult.error(() -> "Bad component " + key + ": " + value);
                    }
                    values.put(type, Optional.of(value.result().get()));
                }
                return DataResult.success(Pair.of(new DataComponentPatch(values), ops.empty()));
            });
        }

        @Override
        public <T> DataResult<T> encode(DataComponentPatch input, DynamicOps<T> ops, T prefix) {
            Map<T, T> map = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> entry : input.values.entrySet()) {
                DataComponentType<?> type = entry.getKey();
                Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
                if (id == null || type.codec() == null) {
                    continue;
                }
                if (entry.getValue().isEmpty()) {
                    map.put(ops.createString("!" + id), ops.emptyMap());
                    continue;
                }
                DataResult<T> value = encodeValue(type, entry.getValue().get(), ops);
                if (value.result().isEmpty()) {
                    return DataResult.error(() -> "Cannot encode component " + id + ": " + value);
                }
                map.put(ops.createString(id.toString()), value.result().get());
            }
            return DataResult.success(ops.createMap(map));
        }
    };

    /**
     * Writes one entry count, then for each entry its numeric type id, a presence flag and the
     * value if present; Minecraft's stream codec instead writes separate counts of set and removed
     * entries, so the bytes differ.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DataComponentPatch> STREAM_CODEC = StreamCodec.of(
            (buffer, patch) -> {
                List<Map.Entry<DataComponentType<?>, Optional<?>>> entries = List.copyOf(patch.values.entrySet());
                ByteBufCodecs.VAR_INT.encode(buffer, entries.size());
                for (Map.Entry<DataComponentType<?>, Optional<?>> entry : entries) {
                    ByteBufCodecs.VAR_INT.encode(buffer, BuiltInRegistries.DATA_COMPONENT_TYPE.getId(entry.getKey()));
                    buffer.writeBoolean(entry.getValue().isPresent());
                    entry.getValue().ifPresent(value -> encodeStream(entry.getKey(), value, buffer));
                }
            },
            buffer -> {
                int size = ByteBufCodecs.VAR_INT.decode(buffer);
                Map<DataComponentType<?>, Optional<?>> values = new LinkedHashMap<>();
                for (int i = 0; i < size; i++) {
                    DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.byId(ByteBufCodecs.VAR_INT.decode(buffer));
                    boolean present = buffer.readBoolean();
                    values.put(type, present ? Optional.of(type.streamCodec().decode(buffer)) : Optional.empty());
                }
                return new DataComponentPatch(values);
            });

    private final Map<DataComponentType<?>, Optional<?>> values;

    public DataComponentPatch(Map<DataComponentType<?>, Optional<?>> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    @SuppressWarnings("unchecked")
    private static <T, V> DataResult<T> encodeValue(DataComponentType<V> type, Object value, DynamicOps<T> ops) {
        return type.codec().encodeStart(ops, (V) value);
    }

    @SuppressWarnings("unchecked")
    private static <V> void encodeStream(DataComponentType<V> type, Object value, RegistryFriendlyByteBuf buffer) {
        if (type.streamCodec() == null) {
            throw new IllegalStateException("Component " + type + " is not network synchronized");
        }
        type.streamCodec().encode(buffer, (V) value);
    }

    /** The entries: a present Optional sets the value, an empty one removes the default. */
    public Map<DataComponentType<?>, Optional<?>> entries() {
        return values;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentPatch other && other.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
