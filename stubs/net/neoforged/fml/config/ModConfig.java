// Stand-in of the host (FML config): the kinds of mod config.
package net.neoforged.fml.config;

public class ModConfig {
    private ModConfig() {}

    public enum Type {
        SERVER;
    }
}
