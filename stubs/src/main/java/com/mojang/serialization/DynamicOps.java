// Stand-in for DataFixerUpper's DynamicOps: how to build and read one tree format (JSON, NBT...) (not the real code).
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.mojang.datafixers.util.Pair;

public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    T createBoolean(boolean value);

    T createString(String value);

    T createList(Stream<T> values);

    T createMap(Stream<Pair<T, T>> entries);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    T remove(T input, String key);

    <U> U convertTo(DynamicOps<U> outOps, T input);

    default T emptyMap() {
        return createMap(Stream.empty());
    }

    default T createByte(byte value) {
        return createNumeric(value);
    }

    default T createShort(short value) {
        return createNumeric(value);
    }

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    default T createMap(Map<T, T> map) {
        return createMap(map.entrySet().stream().map(entry -> Pair.of(entry.getKey(), entry.getValue())));
    }

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(number -> number.byteValue() != 0);
    }

    default DataResult<MapLike<T>> getMap(T input) {
        return getMapValues(input).map(entries -> {
            Map<String, T> byName = new LinkedHashMap<>();
            List<Pair<T, T>> pairs = new ArrayList<>();
            entries.forEach(pair -> {
                pairs.add(pair);
                // A name seen twice here keeps its last value, while the real getMap collects the
                // entries with Collectors.toMap and returns an error on a duplicate key.
                getStringValue(pair.getFirst()).result().ifPresent(name -> byName.put(name, pair.getSecond()));
            });
            return new MapLike<T>() {
                @Override
                public T get(String key) {
                    return byName.get(key);
                }

                @Override
                public T get(T key) {
                    return getStringValue(key).result().map(byName::get).orElse(null);
                }

                @Override
                public Stream<Pair<T, T>> entries() {
                    return pairs.stream();
                }
            };
        });
    }

    default DataResult<T> mergeToMap(T map, Map<T, T> values) {
        if (map.equals(empty())) {
            return DataResult.success(createMap(values));
        }
        return getMapValues(map).map(entries -> {
            Map<T, T> merged = new LinkedHashMap<>();
            entries.forEach(pair -> merged.put(pair.getFirst(), pair.getSecond()));
            merged.putAll(values);
            return createMap(merged);
        });
    }

    default DataResult<T> mergeToList(T list, T value) {
        return mergeToList(list, List.of(value));
    }

    default DataResult<T> mergeToList(T list, List<T> values) {
        if (list.equals(empty())) {
            return DataResult.success(createList(values.stream()));
        }
        return getStream(list).map(stream -> createList(Stream.concat(stream, values.stream())));
    }

    default DataResult<T> mergeToPrimitive(T prefix, T value) {
        if (!prefix.equals(empty())) {
            // The real DynamicOps attaches the value to this error as a partial result; this stub
            // gives the error with no partial value, so resultOrPartial() is empty.
            return DataResult.error(() -> "Cannot merge " + value + " into a non-empty prefix " + prefix);
        }
        return DataResult.success(value);
    }

    default RecordBuilder<T> mapBuilder() {
        return new RecordBuilder<>(this);
    }

    default <U> U convertList(DynamicOps<U> outOps, T input) {
        return outOps.createList(getStream(input).result().orElseGet(Stream::empty)
                .map(element -> convertTo(outOps, element)));
    }

    default <U> U convertMap(DynamicOps<U> outOps, T input) {
        List<Pair<U, U>> entries = getMapValues(input).result().orElseGet(Stream::empty)
                .map(pair -> Pair.of(convertTo(outOps, pair.getFirst()), convertTo(outOps, pair.getSecond())))
                .collect(Collectors.toList());
        return outOps.createMap(entries.stream());
    }

}
