// Stand-in for DataFixerUpper's RecordCodecBuilder: record codecs stored as a Map of field name to value.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, A> {
    private final String name;
    private final Codec<A> codec;
    private final Function<O, A> getter;

    public RecordCodecBuilder(String name, Codec<A> codec, Function<O, A> getter) {
        this.name = name;
        this.codec = codec;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    private A read(Map<?, ?> map) {
        // A missing field throws here, where DataFixerUpper returns an error DataResult.
        if (!map.containsKey(name)) {
            throw new IllegalArgumentException("Missing field " + name);
        }
        return codec.decode(map.get(name));
    }

    private static <O> Codec<O> build(List<RecordCodecBuilder<O, ?>> fields, Function<Map<?, ?>, O> ctor) {
        return new Codec<>() {
            public Object encode(O value) {
                Map<String, Object> out = new LinkedHashMap<>();
                for (RecordCodecBuilder<O, ?> field : fields) {
                    out.put(field.name, field.write(value));
                }
                return out;
            }

            public O decode(Object plain) {
                if (!(plain instanceof Map<?, ?> map)) {
                    throw new IllegalArgumentException("Expected a record map but got " + plain);
                }
                return ctor.apply(map);
            }
        };
    }

    private Object write(O value) {
        return codec.encode(getter.apply(value));
    }

    public interface Function4<T1, T2, T3, T4, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4);
    }

    /**
     * Only two- and four-field groups exist here; DataFixerUpper's Instance offers groups of up to
     * sixteen fields.
     */
    public static final class Instance<O> {
        public <A1, A2> P2<O, A1, A2> group(RecordCodecBuilder<O, A1> f1, RecordCodecBuilder<O, A2> f2) {
            return new P2<>(f1, f2);
        }

        public <A1, A2, A3, A4> P4<O, A1, A2, A3, A4> group(RecordCodecBuilder<O, A1> f1,
                RecordCodecBuilder<O, A2> f2, RecordCodecBuilder<O, A3> f3, RecordCodecBuilder<O, A4> f4) {
            return new P4<>(f1, f2, f3, f4);
        }
    }

    public static final class P2<O, A1, A2> {
        private final RecordCodecBuilder<O, A1> f1;
        private final RecordCodecBuilder<O, A2> f2;

        P2(RecordCodecBuilder<O, A1> f1, RecordCodecBuilder<O, A2> f2) {
            this.f1 = f1;
            this.f2 = f2;
        }

        public Codec<O> apply(Instance<O> instance, BiFunction<A1, A2, O> ctor) {
            return build(List.of(f1, f2), m -> ctor.apply(f1.read(m), f2.read(m)));
        }
    }

    public static final class P4<O, A1, A2, A3, A4> {
        private final RecordCodecBuilder<O, A1> f1;
        private final RecordCodecBuilder<O, A2> f2;
        private final RecordCodecBuilder<O, A3> f3;
        private final RecordCodecBuilder<O, A4> f4;

        P4(RecordCodecBuilder<O, A1> f1, RecordCodecBuilder<O, A2> f2,
                RecordCodecBuilder<O, A3> f3, RecordCodecBuilder<O, A4> f4) {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
            this.f4 = f4;
        }

        public Codec<O> apply(Instance<O> instance, Function4<A1, A2, A3, A4, O> ctor) {
            return build(List.of(f1, f2, f3, f4),
                    m -> ctor.apply(f1.read(m), f2.read(m), f3.read(m), f4.read(m)));
        }
    }
}
