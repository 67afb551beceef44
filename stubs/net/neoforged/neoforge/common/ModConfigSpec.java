// Stand-in of the host (net.neoforged.neoforge.common): generated skeleton.
package net.neoforged.neoforge.common;

public class ModConfigSpec {
    public ModConfigSpec() {}
    public static class Builder {
        public Builder() {}
        public ModConfigSpec build() { return null; }
        public ModConfigSpec.IntValue defineInRange(String a0, int a1, int a2, int a3) { return null; }
        public ModConfigSpec.Builder pop() { return null; }
        public ModConfigSpec.Builder push(String a0) { return null; }
    }
    public static class ConfigValue<T> {
        public ConfigValue() {}
    }
    public static class IntValue extends ModConfigSpec.ConfigValue<Integer> {
        public IntValue() {}
        public Integer get() { return null; }
    }
}
