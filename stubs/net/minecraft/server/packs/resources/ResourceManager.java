// Stand-in of the host (net.minecraft.server.packs.resources): assets/<namespace>/<path> from the class path.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Optional;
import net.minecraft.resources.Identifier;

public interface ResourceManager {
    default Optional<Resource> getResource(Identifier id) {
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        ClassLoader loader = ResourceManager.class.getClassLoader();
        // The host searches its loaded resource packs instead, topmost pack first.
        if (loader.getResource(path) == null) return Optional.empty();
        return Optional.of(new Resource(() -> {
            InputStream in = loader.getResourceAsStream(path);
            if (in == null) throw new FileNotFoundException(path);
            return in;
        }));
    }
}
