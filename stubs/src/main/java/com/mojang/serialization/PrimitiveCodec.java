// Stand-in helper (no real counterpart by this name): the codecs of booleans, numbers and strings behind Codec.INT etc.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

final class PrimitiveCodec<A> implements Codec<A> {
    enum Kind { BOOL, BYTE, SHORT, INT, LONG, FLOAT, DOUBLE, STRING }

    private final Kind kind;

    PrimitiveCodec(Kind kind) {
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
        DataResult<?> value = switch (kind) {
            case BOOL -> ops.getBooleanValue(input);
            case STRING -> ops.getStringValue(input);
            case BYTE -> ops.getNumberValue(input).map(Number::byteValue);
            case SHORT -> ops.getNumberValue(input).map(Number::shortValue);
            case INT -> ops.getNumberValue(input).map(Number::intValue);
            case LONG -> ops.getNumberValue(input).map(Number::longValue);
            case FLOAT -> ops.getNumberValue(input).map(Number::floatValue);
            case DOUBLE -> ops.getNumberValue(input).map(Number::doubleValue);
        };
        return value.map(read -> Pair.of((A) read, ops.empty()));
    }

    @Override
    public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
        T value = switch (kind) {
            case BOOL -> ops.createBoolean((Boolean) input);
            case STRING -> ops.createString((String) input);
            case BYTE -> ops.createByte((Byte) input);
            case SHORT -> ops.createShort((Short) input);
            case INT -> ops.createInt((Integer) input);
            case LONG -> ops.createLong((Long) input);
            case FLOAT -> ops.createFloat((Float) input);
            case DOUBLE -> ops.createDouble((Double) input);
        };
        return ops.mergeToPrimitive(prefix, value);
    }

    @Override
    public String toString() {
        // Prints the enum name, such as INT, whereas DataFixerUpper's primitive codecs print as
        // Int, Bool, String and so on.
        return kind.name();
    }
}
