// Stand-in of the host (net.neoforged.fml.config): generated skeleton.
package net.neoforged.fml.config;

public class ModConfig {
    public ModConfig() {}
    public enum Type {
        SERVER;
    }
}
