// Stand-in for Minecraft's NbtOps: DynamicOps over NBT tags (not the real code).
package net.minecraft.nbt;

import java.util.Map;
import java.util.stream.Stream;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

/**
 * mapBuilder and the byte, int and long list creators fall back to DynamicOps's defaults here,
 * while Minecraft's NbtOps overrides them, turning typed lists into NBT array tags.
 */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public Tag emptyMap() {
        return new CompoundTag();
    }

    @Override
    public Tag createNumeric(Number value) {
        return DoubleTag.valueOf(value.doubleValue());
    }

    @Override
    public Tag createByte(byte value) {
        return ByteTag.valueOf(value);
    }

    @Override
    public Tag createShort(short value) {
        return ShortTag.valueOf(value);
    }

    @Override
    public Tag createInt(int value) {
        return IntTag.valueOf(value);
    }

    @Override
    public Tag createLong(long value) {
        return LongTag.valueOf(value);
    }

    @Override
    public Tag createFloat(float value) {
        return FloatTag.valueOf(value);
    }

    @Override
    public Tag createDouble(double value) {
        return DoubleTag.valueOf(value);
    }

    @Override
    public Tag createBoolean(boolean value) {
        return ByteTag.valueOf(value);
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public Tag createList(Stream<Tag> values) {
        ListTag list = new ListTag();
        values.forEach(list::add);
        return list;
    }

    @Override
    public Tag createMap(Stream<Pair<Tag, Tag>> entries) {
        CompoundTag compound = new CompoundTag();
        entries.forEach(pair -> compound.put(pair.getFirst().asString()
                .orElseThrow(() -> new IllegalArgumentException("Key is not a string: " + pair.getFirst())), pair.getSecond()));
        return compound;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input.asNumber().map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Not a number: " + input));
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input.asString().map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Not a string: " + input));
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag list) {
            return DataResult.success(list.stream());
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        if (input instanceof CompoundTag compound) {
            return DataResult.success(compound.keySet().stream()
                    .map(key -> Pair.of(StringTag.valueOf(key), compound.get(key))));
        }
        return DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, Map<Tag, Tag> values) {
        if (!(map instanceof CompoundTag) && !(map instanceof EndTag)) {
            return DataResult.error(() -> "Cannot merge into a non-map: " + map);
        }
        CompoundTag result = map instanceof CompoundTag compound ? compound.copy() : new CompoundTag();
        for (Map.Entry<Tag, Tag> entry : values.entrySet()) {
            if (entry.getKey().asString().isEmpty()) {
                return DataResult.error(() -> "Key is not a string: " + entry.getKey());
            }
            result.put(entry.getKey().asString().get(), entry.getValue());
        }
        return DataResult.success(result);
    }

    @Override
    public Tag remove(Tag input, String key) {
        if (input instanceof CompoundTag compound) {
            CompoundTag copy = compound.copy();
            copy.remove(key);
            return copy;
        }
        return input;
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        return switch (input) {
            case CompoundTag compound -> convertMap(outOps, compound);
            case ListTag list -> convertList(outOps, list);
            case StringTag string -> outOps.createString(string.value());
            case ByteTag value -> outOps.createByte(value.value());
            case ShortTag value -> outOps.createShort(value.value());
            case IntTag value -> outOps.createInt(value.value());
            case LongTag value -> outOps.createLong(value.value());
            case FloatTag value -> outOps.createFloat(value.value());
            case DoubleTag value -> outOps.createDouble(value.value());
            default -> outOps.empty();
        };
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
