// Stand-in of the host (NeoForge config): config values with defaults and ranges, grouped in sections.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = List.copyOf(values); }

    // The values in the order they were defined (for the config file and screen).
    public List<ConfigValue<?>> values() { return values; }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder push(String name) { section.add(name); return this; }

        public Builder pop() { section.removeLast(); return this; }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            IntValue value = new IntValue(String.join(".", path), defaultValue, min, max);
            values.add(value);
            return value;
        }

        public ModConfigSpec build() { return new ModConfigSpec(values); }
    }

    public static class ConfigValue<T> {
        /**
         * Kept as one dotted string; NeoForge's ConfigValue gives the path as a list of parts
         * through getPath().
         */
        final String path;
        private final T defaultValue;
        private T value;

        ConfigValue(String path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        // Dotted path: the sections, then the name.
        public String path() { return path; }

        /**
         * Returns the default until set; NeoForge's get() throws while its config is not loaded.
         */
        public T get() { return value; }

        public T getDefault() { return defaultValue; }

        public void set(T value) { this.value = value; }

        // Sets the value from its text; false (and nothing set) when the text is no valid value.
        public boolean setText(String text) { return false; }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        public int min() { return min; }

        public int max() { return max; }

        @Override
        public void set(Integer value) {
            if (value < min || value > max) throw new IllegalArgumentException(path + " must be within " + min + ".." + max + ", not " + value);
            super.set(value);
        }

        @Override
        public boolean setText(String text) {
            try {
                int value = Integer.parseInt(text.strip());
                if (value < min || value > max) return false;
                set(value);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }
}
