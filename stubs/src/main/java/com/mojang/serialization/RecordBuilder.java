// Stand-in for DataFixerUpper's RecordBuilder: collects the fields of a map-shaped value and any errors (not the real code).
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class RecordBuilder<T> {
    private final DynamicOps<T> ops;
    private final Map<T, T> entries = new LinkedHashMap<>();
    private Supplier<String> error;

    public RecordBuilder(DynamicOps<T> ops) {
        this.ops = ops;
    }

    public RecordBuilder<T> add(T key, T value) {
        entries.put(key, value);
        return this;
    }

    public RecordBuilder<T> add(String key, T value) {
        return add(ops.createString(key), value);
    }

    public RecordBuilder<T> add(String key, DataResult<T> value) {
        value.resultOrPartial().ifPresent(present -> add(key, present));
        return withErrorsFrom(value);
    }

    public RecordBuilder<T> add(T key, DataResult<T> value) {
        value.resultOrPartial().ifPresent(present -> add(key, present));
        return withErrorsFrom(value);
    }

    public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
        result.error().ifPresent(failure -> {
            Supplier<String> previous = error;
            error = previous == null ? failure::message : () -> previous.get() + "; " + failure.message();
        });
        return this;
    }

    public DataResult<T> build(T prefix) {
        DataResult<T> merged = ops.mergeToMap(prefix, entries);
        if (error == null) {
            return merged;
        }
        Supplier<String> message = error;
        return merged.result().map(value -> DataResult.error(message, value)).orElseGet(() -> DataResult.error(message));
    }
}
