// Stand-in of the host (FML): a loaded mod, its metadata from META-INF/neoforge.mods.toml, its configs and extension points.
package net.neoforged.fml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforgespi.language.IModInfo;
import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public class ModContainer {
    private final String modId;
    private final IModInfo modInfo;
    private final Map<Class<?>, Object> extensionPoints = new HashMap<>();

    /**
     * Registers itself in ModList when constructed, whereas in NeoForge the loader builds the
     * containers and the list.
     */
    public ModContainer(String modId) {
        this.modId = modId;
        ArtifactVersion version = new DefaultArtifactVersion(readVersion(modId));
        this.modInfo = () -> version;
        ModList.get().add(this);
    }

    public String getModId() { return modId; }

    public IModInfo getModInfo() { return modInfo; }

    // A server config is read from the world when the server starts (ModConfig.loadServerConfigs).
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) { new ModConfig(type, spec, modId); }

    public <T> void registerExtensionPoint(Class<T> type, T extension) { extensionPoints.put(type, extension); }

    public <T> Optional<T> getCustomExtension(Class<T> type) { return Optional.ofNullable(type.cast(extensionPoints.get(type))); }

    // Reads version="..." from the [[mods]] entry whose modId="..." matches.
    private static String readVersion(String modId) {
        // Scans lines for simple key = value pairs rather than parsing TOML, whereas NeoForge
        // parses the file as TOML.
        try (InputStream in = ModContainer.class.getClassLoader().getResourceAsStream("META-INF/neoforge.mods.toml")) {
            if (in == null) throw new IllegalStateException("META-INF/neoforge.mods.toml is not on the class path");
            String currentMod = null;
            String version = null;
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.strip();
                if (line.equals("[[mods]]")) {
                    if (modId.equals(currentMod) && version != null) return version;
                    currentMod = null;
                    version = null;
                } else if (line.startsWith("modId")) {
                    currentMod = value(line);
                } else if (line.startsWith("version")) {
                    version = value(line);
                }
            }
            if (modId.equals(currentMod) && version != null) return version;
            throw new IllegalStateException("neoforge.mods.toml declares no version for mod " + modId);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String value(String line) {
        String value = line.substring(line.indexOf('=') + 1).strip();
        return value.startsWith("\"") ? value.substring(1, value.lastIndexOf('"')) : value;
    }
}
