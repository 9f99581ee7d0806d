// Stand-in for DataFixerUpper's Codec: encodes to and decodes from plain Java values.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface Codec<A> {
    /**
     * LONG decodes only a Long instance here; DataFixerUpper's LONG accepts any number the ops
     * read.
     */
    Codec<Long> LONG = simple(Long.class);
    Codec<String> STRING = simple(String.class);

    Object encode(A value);

    /**
     * A value of the wrong type throws IllegalArgumentException here, where DataFixerUpper's
     * decode reports it as a DataResult error.
     */
    A decode(Object plain);

    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            public Object encode(List<A> value) {
                List<Object> out = new ArrayList<>();
                for (A a : value) {
                    out.add(element.encode(a));
                }
                return out;
            }

            public List<A> decode(Object plain) {
                List<A> out = new ArrayList<>();
                List<?> list = expect(plain, List.class);
                for (Object o : list) {
                    out.add(element.decode(o));
                }
                return out;
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this);
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keys, Codec<V> values) {
        return new Codec<>() {
            public Object encode(Map<K, V> value) {
                Map<Object, Object> out = new LinkedHashMap<>();
                value.forEach((k, v) -> out.put(keys.encode(k), values.encode(v)));
                return out;
            }

            public Map<K, V> decode(Object plain) {
                Map<K, V> out = new LinkedHashMap<>();
                Map<?, ?> map = expect(plain, Map.class);
                map.forEach((k, v) -> out.put(keys.decode(k), values.decode(v)));
                return out;
            }
        };
    }

    private static <T> Codec<T> simple(Class<T> type) {
        return new Codec<>() {
            public Object encode(T value) {
                return value;
            }

            public T decode(Object plain) {
                return expect(plain, type);
            }
        };
    }

    private static <T> T expect(Object plain, Class<T> type) {
        if (!type.isInstance(plain)) {
            throw new IllegalArgumentException("Expected " + type.getSimpleName() + " but got " + plain);
        }
        return type.cast(plain);
    }
}
