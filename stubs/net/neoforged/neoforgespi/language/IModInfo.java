// Stand-in of the host (net.neoforged.neoforgespi.language): generated skeleton.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    org.apache.maven.artifact.versioning.ArtifactVersion getVersion();
}
