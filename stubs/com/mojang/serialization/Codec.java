// Stand-in of the host (com.mojang.serialization): a two-way conversion between a value and any serialized form.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/**
 * Unlike DataFixerUpper, where Codec extends Encoder and Decoder, decode yields a Pair with the
 * leftover input and results carry a Lifecycle, this stub has only encodeStart and parse, and its
 * MapCodec fields read and write a plain Map of string keys instead of MapLike and RecordBuilder.
 */
public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    Codec<Boolean> BOOL = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean value) { return DataResult.success(ops.createBoolean(value)); }
        @Override public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T input) { return ops.getBooleanValue(input); }
        @Override public String toString() { return "Bool"; }
    };
    Codec<Integer> INT = number("Int", Number::intValue);
    Codec<Long> LONG = number("Long", Number::longValue);
    Codec<Float> FLOAT = number("Float", Number::floatValue);
    Codec<Double> DOUBLE = number("Double", Number::doubleValue);
    Codec<String> STRING = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String value) { return DataResult.success(ops.createString(value)); }
        @Override public <T> DataResult<String> parse(DynamicOps<T> ops, T input) { return ops.getStringValue(input); }
        @Override public String toString() { return "String"; }
    };

    private static <N extends Number> Codec<N> number(String name, Function<Number, N> convert) {
        return new Codec<>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, N value) { return DataResult.success(ops.createNumeric(value)); }
            @Override public <T> DataResult<N> parse(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(convert); }
            @Override public String toString() { return name; }
        };
    }

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(value -> value >= min && value <= max ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]"));
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> map) {
                Map<String, T> entries = new LinkedHashMap<>();
                List<String> errors = new ArrayList<>();
                map.forEach((key, value) -> {
                    DataResult<String> k = keyCodec.encodeStart(ops, key).flatMap(ops::getStringValue);
                    DataResult<T> v = valueCodec.encodeStart(ops, value);
                    if (k.isError()) errors.add("key " + key + ": " + k.error().get().message());
                    else if (v.isError()) errors.add(key + ": " + v.error().get().message());
                    else entries.put(k.getOrThrow(), v.getOrThrow());
                });
                return errors.isEmpty() ? DataResult.success(ops.createMap(entries)) : DataResult.error(() -> String.join("; ", errors));
            }

            @Override
            public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(entries -> {
                    Map<K, V> map = new LinkedHashMap<>();
                    List<String> errors = new ArrayList<>();
                    entries.forEach((key, value) -> {
                        DataResult<K> k = keyCodec.parse(ops, ops.createString(key));
                        DataResult<V> v = valueCodec.parse(ops, value);
                        if (k.isError()) errors.add("key " + key + ": " + k.error().get().message());
                        else if (v.isError()) errors.add(key + ": " + v.error().get().message());
                        else map.put(k.getOrThrow(), v.getOrThrow());
                    });
                    return errors.isEmpty() ? DataResult.success(Collections.unmodifiableMap(map)) : DataResult.error(() -> String.join("; ", errors));
                });
            }

            @Override public String toString() { return "UnboundedMap[" + keyCodec + " -> " + valueCodec + "]"; }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> list) {
                List<T> out = new ArrayList<>(list.size());
                List<String> errors = new ArrayList<>();
                for (A value : list) {
                    DataResult<T> result = element.encodeStart(ops, value);
                    if (result.isError()) errors.add(result.error().get().message());
                    else out.add(result.getOrThrow());
                }
                return errors.isEmpty() ? DataResult.success(ops.createList(out)) : DataResult.error(() -> String.join("; ", errors));
            }

            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(elements -> {
                    List<A> out = new ArrayList<>(elements.size());
                    List<String> errors = new ArrayList<>();
                    for (T value : elements) {
                        DataResult<A> result = element.parse(ops, value);
                        if (result.isError()) errors.add(result.error().get().message());
                        else out.add(result.getOrThrow());
                    }
                    // Any element that fails makes the whole list an error with no value, while
                    // DataFixerUpper's list codec keeps the elements that did parse as the error's
                    // partial result.
                    return errors.isEmpty() ? DataResult.success(Collections.unmodifiableList(out)) : DataResult.error(() -> String.join("; ", errors));
                });
            }

            @Override public String toString() { return "List[" + element + "]"; }
        };
    }

    default Codec<List<A>> listOf(int min, int max) {
        return listOf().validate(list -> list.size() >= min && list.size() <= max ? DataResult.success(list)
                : DataResult.error(() -> "List must have between " + min + " and " + max + " elements, found " + list.size()));
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> base = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S value) {
                return from.apply(value).flatMap(a -> base.encodeStart(ops, a));
            }

            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return base.parse(ops, input).flatMap(a -> to.apply(a).map(s -> (S) s));
            }

            @Override public String toString() { return base.toString(); }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default Codec<A> validate(Function<A, DataResult<A>> check) {
        return flatXmap(check, check);
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> out) {
                return codec.encodeStart(ops, value).mapError(e -> name + ": " + e).map(t -> { out.put(name, t); return out; });
            }

            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.error(() -> "No key " + name + " in " + input.keySet());
                return codec.parse(ops, value).mapError(e -> name + ": " + e);
            }
        };
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Map<String, T>> encode(Optional<A> value, DynamicOps<T> ops, Map<String, T> out) {
                if (value.isEmpty()) return DataResult.success(out);
                return codec.encodeStart(ops, value.get()).mapError(e -> name + ": " + e).map(t -> { out.put(name, t); return out; });
            }

            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.success(Optional.empty());
                return codec.parse(ops, value).mapError(e -> name + ": " + e).map(Optional::of);
            }
        };
    }

    default MapCodec<A> optionalFieldOf(String name, A fallback) {
        MapCodec<Optional<A>> optional = optionalFieldOf(name);
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> out) {
                return optional.encode(Objects.equals(value, fallback) ? Optional.empty() : Optional.of(value), ops, out);
            }

            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                return optional.decode(ops, input).map(value -> value.orElse(fallback));
            }
        };
    }
}
