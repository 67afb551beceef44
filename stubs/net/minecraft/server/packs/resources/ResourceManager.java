// Stand-in of the host (net.minecraft.server.packs.resources): generated skeleton.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.Identifier;

public interface ResourceManager {
    default java.util.Optional<Resource> getResource(Identifier a0) { return null; }
}
