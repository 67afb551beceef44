// Stand-in of the host (net.minecraft.server.packs.resources): generated skeleton.
package net.minecraft.server.packs.resources;

public class Resource {
    public Resource() {}
    public java.io.InputStream open() { return null; }
}
