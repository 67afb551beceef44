// Stand-in of the host (NeoForge config): config values with defaults, grouped in sections.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;

public class ModConfigSpec {
    private ModConfigSpec() {}

    public static class Builder {
        private final List<String> section = new ArrayList<>();

        public Builder push(String name) { section.add(name); return this; }

        public Builder pop() { section.removeLast(); return this; }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            return new IntValue(String.join(".", path), defaultValue, min, max);
        }

        public ModConfigSpec build() { return new ModConfigSpec(); }
    }

    public static class ConfigValue<T> {
        final String path;
        private T value;

        ConfigValue(String path, T defaultValue) {
            this.path = path;
            this.value = defaultValue;
        }

        public T get() { return value; }

        public void set(T value) { this.value = value; }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        public void set(Integer value) {
            if (value < min || value > max) throw new IllegalArgumentException(path + " must be within " + min + ".." + max + ", not " + value);
            super.set(value);
        }
    }
}
