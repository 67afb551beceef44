// Stand-in of the host (com.mojang.serialization): how a serialized form (NBT, JSON) is built and read.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {
    T createBoolean(boolean value);

    T createInt(int value);

    T createLong(long value);

    T createFloat(float value);

    T createDouble(double value);

    T createString(String value);

    T createList(List<T> elements);

    T createMap(Map<String, T> entries);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<List<T>> getList(T input);

    DataResult<Map<String, T>> getMap(T input);

    default T createNumeric(Number value) {
        if (value instanceof Long l) return createLong(l);
        if (value instanceof Float f) return createFloat(f);
        if (value instanceof Double d) return createDouble(d);
        return createInt(value.intValue());
    }

    default <U> U convertTo(DynamicOps<U> out, T input) {
        if (out == this) {
            @SuppressWarnings("unchecked") U same = (U) input;
            return same;
        }
        var map = getMap(input);
        if (map.isSuccess()) {
            Map<String, U> entries = new LinkedHashMap<>();
            map.getOrThrow().forEach((key, value) -> entries.put(key, convertTo(out, value)));
            return out.createMap(entries);
        }
        var list = getList(input);
        if (list.isSuccess()) return out.createList(list.getOrThrow().stream().map(e -> convertTo(out, e)).toList());
        var string = getStringValue(input);
        if (string.isSuccess()) return out.createString(string.getOrThrow());
        // A JsonOps boolean arrives as a Byte, so createInt writes it; DataFixerUpper's JsonOps
        // writes a boolean.
        var number = getNumberValue(input);
        if (number.isSuccess()) return out.createNumeric(number.getOrThrow());
        return out.createMap(Map.of());
    }
}
