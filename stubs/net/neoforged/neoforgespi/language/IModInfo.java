// Stand-in of the host (FML mod metadata): what neoforge.mods.toml says about a mod.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    org.apache.maven.artifact.versioning.ArtifactVersion getVersion();
}
