// Stand-in for Forge's ForgeConfigSpec: typed values with defaults, kept in a night-config TOML file once loaded.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.CommentedConfig;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Host side: binds the values to a loaded file, writing defaults for missing or invalid entries. */
    public void setConfig(CommentedConfig config) {
        this.config = config;
        for (ConfigValue<?> value : values) value.bind(config);
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            // With nothing pushed this throws IndexOutOfBoundsException; Forge throws
            // IllegalArgumentException.
            path.remove(path.size() - 1);
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(key(name), defaultValue));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            return add(new EnumValue<>(key(name), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(key(name), defaultValue, min, max));
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(new ArrayList<>(values));
            for (ConfigValue<?> value : values) value.spec = spec;
            return spec;
        }

        private String key(String name) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            return String.join(".", full);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.comment = comment;
            comment = null;
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        final String path;
        final T defaultValue;
        String comment;
        ForgeConfigSpec spec;
        private final Predicate<Object> validator;

        ConfigValue(String path, T defaultValue, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        void bind(CommentedConfig config) {
            Object raw = config.get(path);
            if (raw == null || !valid(raw)) config.set(path, serialize(defaultValue));
            if (comment != null) config.setComment(path, comment);
        }

        boolean valid(Object raw) {
            return validator.test(raw);
        }

        Object serialize(T value) {
            return value;
        }

        T deserialize(Object raw) {
            @SuppressWarnings("unchecked")
            T value = (T) raw;
            return value;
        }

        public T get() {
            if (spec == null || spec.config == null) return defaultValue;
            Object raw = spec.config.get(path);
            return raw != null && valid(raw) ? deserialize(raw) : defaultValue;
        }

        public void set(T value) {
            if (spec == null || spec.config == null) throw new IllegalStateException("Config not loaded: " + path);
            spec.config.set(path, serialize(value));
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue, raw -> raw instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue, int min, int max) {
            // An out-of-range number counts as invalid, so loading resets it to the default and
            // get returns the default; Forge's correction clamps it to min or max.
            super(path, defaultValue, raw -> raw instanceof Number n && n.intValue() >= min && n.intValue() <= max);
        }

        @Override
        Integer deserialize(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(String path, E defaultValue) {
            super(path, defaultValue, raw -> {
                for (Enum<?> constant : defaultValue.getDeclaringClass().getEnumConstants()) {
                    // Names must match exactly here; Forge's defineEnum matches them ignoring case
                    // by default.
                    if (constant.name().equals(String.valueOf(raw))) return true;
                }
                return false;
            });
        }

        @Override
        Object serialize(E value) {
            return value.name();
        }

        @Override
        E deserialize(Object raw) {
            return Enum.valueOf(defaultValue.getDeclaringClass(), String.valueOf(raw));
        }
    }
}
