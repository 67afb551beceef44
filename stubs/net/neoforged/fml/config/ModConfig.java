// Stand-in of the host (FML config): a mod's registered config, loaded from and saved to its TOML file.
package net.neoforged.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {
    private static final List<ModConfig> CONFIGS = new ArrayList<>();

    private final Type type;
    private final ModConfigSpec spec;
    private final String modId;
    private Path file;

    public ModConfig(Type type, ModConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        CONFIGS.add(this);
    }

    public ModConfigSpec getSpec() { return spec; }

    public String getFileName() { return modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml"; }

    // The configs a mod registered, in order.
    public static List<ModConfig> of(String modId) {
        return CONFIGS.stream().filter(config -> config.modId.equals(modId)).toList();
    }

    // At server start: each server config is read from the world's serverconfig folder; a missing file is written
    // with the defaults, and a missing or invalid entry falls back to its default (the file is then corrected).
    public static void loadServerConfigs(Path folder) {
        for (ModConfig config : CONFIGS) {
            if (config.type != Type.SERVER) continue;
            config.file = folder.resolve(config.getFileName());
            config.load();
            config.save();
        }
    }

    private void load() {
        for (ModConfigSpec.ConfigValue<?> value : spec.values()) reset(value);
        if (!Files.exists(file)) return;
        try {
            String section = "";
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                line = line.strip();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = line.substring(1, line.length() - 1).strip();
                    continue;
                }
                int eq = line.indexOf('=');
                if (eq < 0) continue;
                String path = (section.isEmpty() ? "" : section + ".") + line.substring(0, eq).strip();
                for (ModConfigSpec.ConfigValue<?> value : spec.values()) if (value.path().equals(path)) value.setText(line.substring(eq + 1));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static <T> void reset(ModConfigSpec.ConfigValue<T> value) { value.set(value.getDefault()); }

    // Writes the current values, one [section] per group, each with its range as a comment.
    public void save() {
        if (file == null) return;
        StringBuilder out = new StringBuilder();
        String section = null;
        for (ModConfigSpec.ConfigValue<?> value : spec.values()) {
            int dot = value.path().lastIndexOf('.');
            String group = dot < 0 ? "" : value.path().substring(0, dot);
            if (!group.equals(section)) {
                if (section != null) out.append('\n');
                if (!group.isEmpty()) out.append('[').append(group).append("]\n");
                section = group;
            }
            if (value instanceof ModConfigSpec.IntValue range) out.append("\t# Range: ").append(range.min()).append(" ~ ").append(range.max()).append('\n');
            out.append('\t').append(value.path().substring(dot + 1)).append(" = ").append(value.get()).append('\n');
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, out.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public enum Type {
        SERVER;
    }
}
